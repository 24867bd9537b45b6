package com.lanvozo.common.bean

/** The intimacy (cp) between the two parties of a call. */
data class GetCpBean(var receiverUserID: String = "", var senderUserID: String = "", var cp: Double = 0.0)
