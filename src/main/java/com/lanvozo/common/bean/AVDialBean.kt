package com.lanvozo.common.bean

/** The check before a call: status 1 may call, 2 not enough gold. */
data class AVDialBean(
    val status: Int = 0,
    val voicePrice: Double = 0.0,
    val videoPrice: Double = 0.0,
    val cardCount: Int = 0,
    val chatVideo: String? = null,
    val sweetCardCount: Int = 0,
    val sweetCardDiscount: Int = 0
)
