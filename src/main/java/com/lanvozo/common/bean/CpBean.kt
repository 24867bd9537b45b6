/*
 * The answer of User/GetCp: one intimacy value as a Double.
 */
package com.lanvozo.common.bean

data class CpBean(val cp: Double = 0.0)
