package com.lanvozo.common.bean

/** Another user as lists and profiles show them; isSayHi 1 once greeted. */
data class UserBean(
    val userId: Int = 0,
    val sex: Int = 0,
    val age: Int = 0,
    val nickName: String = "",
    val headPortrait: String = "",
    val audioUrl: String = "",
    val videoUrl: String = "",
    val videoPrice: Double = 0.0,
    val resource: String? = null,
    val isFollow: Int = 0,
    var isSayHi: Int = 0,
    val isDwell: Int = 0,
    val dwellCity: String? = null,
    val province: String? = null,
    val city: String? = null,
    val area: String? = null,
    val txt_chat_cost: String? = null
)
