/*
 * Single-method callback taking two untyped values and a long.
 */
package com.lanvozo.common.callback

fun interface OnCommonCallBack2 {
    fun onAchieve(first: Any?, second: Any?, value: Long)
}
