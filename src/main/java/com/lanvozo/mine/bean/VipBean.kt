package com.lanvozo.mine.bean

/** A VIP package; isDefault 1 = the selected one. */
data class SetMealBean(
    val id: Int = 0,
    val setMealName: String = "",
    val price: Double = 0.0,
    val scribingPrice: Double = 0.0,
    val specialTag: String? = null,
    val specialDescription: String = "",
    var isDefault: Int = 0
)

data class VipTagBean(val tagImageUrl: String = "", val tagTitel: String = "", val tagText: String = "")

data class VipInfoBean(
    val setMealList: MutableList<SetMealBean> = mutableListOf(),
    val tagList: MutableList<VipTagBean> = mutableListOf()
)

/** An order as the payment answered it: payStatus 1 = paid. */
data class VipOrderBean(val orderNo: String = "", val payStatus: Int = 0)
