package com.lanvozo.message.bean

import java.io.Serializable

/** The user a quick match found; grabbed 1 = that user took the request and calls the searcher. */
data class AVFitBean(
    val userId: Int = 0,
    val videoPrice: Double = 0.0,
    val headPortrait: String? = "",
    val chatVideo: String? = "",
    val grabbed: Int = 0
) : Serializable
