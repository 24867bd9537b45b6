package com.lanvozo.common.bean

/** Chat reward ratios: chatA/B/C per age tier of a message, chatRate, and the gold a chat card counts for. */
data class ChatRatioBean(
    val chatA: Double = 0.0,
    val chatB: Double = 0.0,
    val chatC: Double = 0.0,
    val chatRate: Double = 0.0,
    val chatCardGold: Double = 0.0
)
