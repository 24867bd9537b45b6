package com.lanvozo.common.params

/** type 1 = gold packages. */
data class GoldQueryListParams(val type: Int)
