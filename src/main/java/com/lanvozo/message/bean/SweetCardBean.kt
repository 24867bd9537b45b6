package com.lanvozo.message.bean

/** A sweet card the system offers once intimacy reaches [threshold]: calls at [discount] tenths of the price; 0 = none. */
data class SweetCardBean(val discount: Int = 0, val threshold: Int = 0)
