package com.lanvozo.common.bean

/** A paid gift order: its number and the pair's intimacy after it. */
data class NewGiveGiftBean(val id: String = "", val orderNo: String = "", val cp: Double = 0.0)
