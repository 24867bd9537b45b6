package com.lanvozo.common.bean

/** A prepaid order: the WeChat fields, or the Alipay order text (body). */
data class SubPayBean(
    val partnerid: String = "",
    val prepayid: String = "",
    val noncestr: String = "",
    val timestamp: String = "",
    val sign: String = "",
    val body: String = ""
)
