package com.lanvozo.common.bean

/** A greeting's result: success 1; the templates the greeting user sends herself (none: the server sent it). */
data class SayHiTaskBean(
    val success: Int = 0,
    val message: String? = null,
    val accostedTemplateDic: AccostedTemplateDicBean? = null,
    val listAccostedTemplateDic: List<AccostedTemplateDicBean>? = null
)
