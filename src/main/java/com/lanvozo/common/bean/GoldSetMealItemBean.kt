package com.lanvozo.common.bean

/** A gold recharge package; saleType 3 shown (isShowSale 1) = the after-register offer. */
data class GoldSetMealItemBean(val id: Int = 0, val price: Double = 0.0, val gold: Int = 0, val saleType: Int = 0, val isShowSale: Int = 0)
