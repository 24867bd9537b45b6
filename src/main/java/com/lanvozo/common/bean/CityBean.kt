package com.lanvozo.common.bean

/** A province (level "1") or a city; parentName is the province a picked city belongs to. */
data class CityBean(
    val name: String = "",
    val code: Int = 0,
    val level: String = "",
    var select: Boolean = false,
    var parentName: String = ""
)
