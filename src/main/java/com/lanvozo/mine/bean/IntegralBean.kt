package com.lanvozo.mine.bean

/** A withdrawal amount in yuan. */
data class WithdrawalBean(val money: Double = 0.0, var select: Boolean = false)

/** Points rules: points per yuan withdrawn, gold per point exchanged, and the withdrawal amounts. */
data class IntegralConfigBean(
    val pointsPerYuan: Int = 0,
    val goldPerPoint: Int = 0,
    val list: MutableList<WithdrawalBean> = mutableListOf()
)

/** A points bill: type 1 income, 2 expense. */
data class IntegralRecordBean(val type: Int = 0, val title: String = "", val marks: Double = 0.0, val createTime: String = "")
