package com.lanvozo.common.bean

/** An age range of the list filter; id 0 is "不限" (no range). */
data class AgeFilterBean(val id: Int = 0, val name: String = "", val startAge: Int = 0, val endAge: Int = 0, var select: Boolean = false)
