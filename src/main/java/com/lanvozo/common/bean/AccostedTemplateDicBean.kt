package com.lanvozo.common.bean

/** A greeting to send: to whom, and the template JSON (AccostedTemplateContentBean). */
data class AccostedTemplateDicBean(val destUserId: String? = null, val template: String? = null)
