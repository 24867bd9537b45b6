package com.lanvozo.common.bean

/** A gift of the gift list: its price in gold (goldCount) and in money (amt), icon and animation. */
data class GiftBean(
    val id: Int = 0,
    val giftId: Int = 0,
    val type: Int = 0,
    val name: String = "",
    val iconUrl: String = "",
    val animation: String = "",
    val goldCount: Int = 0,
    val amt: Double = 0.0
)
