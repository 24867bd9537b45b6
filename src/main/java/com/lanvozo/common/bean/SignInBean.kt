package com.lanvozo.common.bean

/** A prize to show: iconType 11 gold, 12 points, 6 chat cards, else plain; num = amount. */
data class SignInBean(val type: Int = 0, val iconType: Int = 0, val num: Int = 0)
