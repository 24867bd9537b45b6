package com.lanvozo.common.bean

/** One text value: an order number, a balance, a token. */
data class DataBean(val data: String = "")
