package com.lanvozo.common.bean

/** A greeting template: an image, a text, or both. */
data class AccostedTemplateContentBean(val imageUrl: String? = null, val contentText: String? = null)
