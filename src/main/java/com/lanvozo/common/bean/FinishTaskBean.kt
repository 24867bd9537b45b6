package com.lanvozo.common.bean

/** A finished task's reward: id 0 = none; currencyType 1 gold, 3 points; rewardType = extra reward count. */
data class FinishTaskBean(val id: Int = 0, val currencyType: Int = 0, val rewardsGold: Double = 0.0, val rewardType: Int = 0)
