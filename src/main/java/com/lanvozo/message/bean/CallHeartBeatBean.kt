package com.lanvozo.message.bean

/** A billing answer: status 1 = paid; minute = minutes the payer (feeUserId) can still pay. */
data class CallHeartBeatBean(
    val status: Int = 0,
    val minute: Int = 0,
    val feeUserId: Int = 0,
    val sweetCardCount: Int = 0,
    val sweetCardMinute: Int = 0,
    val cp: Double = 0.0
)
