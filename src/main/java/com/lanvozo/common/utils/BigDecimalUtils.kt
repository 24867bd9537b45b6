package com.lanvozo.common.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** Exact arithmetic on numbers given as text. */
object BigDecimalUtils {
    @JvmStatic
    fun mul(a: String, b: String): String = BigDecimal(a).multiply(BigDecimal(b)).toPlainString()

    @JvmStatic
    fun div(a: String, b: String): String = BigDecimal(a).divide(BigDecimal(b), 2, RoundingMode.HALF_UP).toPlainString()
}

/** An amount for display: two decimals at most, no trailing zeros ("12.50" -> "12.5"). */
fun String.calculateProfit(): String = BigDecimal(this).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
