package com.lanvozo.common.bean

/** A call room: status "1" waiting, "2" connected, other ended; roomType "1"/"2" quick dating. */
data class AvOrderInfoBean(val status: String = "", val roomType: String = "")
