package com.lanvozo.common.params

/** An order to pay: type 1 gold, 2 VIP; payType 1 WeChat, 2 Alipay. */
data class SubPayParams(val userId: Int, val amt: Double, val type: Int, val remark: String, val payType: Int) {
    var merchantOrderNo: String = ""
}
