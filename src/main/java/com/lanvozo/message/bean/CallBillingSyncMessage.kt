package com.lanvozo.message.bean

/** The billing state sent to the other party (TRTC custom command 7). */
data class CallBillingSyncMessage(
    val kind: String = "",
    val callId: String = "",
    val roomId: Int = 0,
    val sequence: Int = 0,
    val feeUserId: Int = 0,
    val sentCallSecond: Int = 0,
    val endCallSecond: Int = 0,
    val active: Boolean = false
)
