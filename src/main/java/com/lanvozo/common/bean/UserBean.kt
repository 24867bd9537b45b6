package com.lanvozo.common.bean

/** Another user's profile as the backend gives it; province/city/area and dwellCity are city codes. */
data class UserBean(
    val userId: Int = 0,
    val nickName: String = "",
    val headPortrait: String = "",
    val sex: Int = 0,
    val age: Int = 0,
    val isFollow: Int = 0,
    val isFans: Int = 0,
    val audioUrl: String = "",
    val videoUrl: String = "",
    val videoPrice: Double = 0.0,
    val resource: String? = null,
    val txt_chat_cost: String? = null,
    val province: String? = null,
    val city: String? = null,
    val area: String? = null,
    val isDwell: Int = 0,
    val dwellCity: String? = null,
    /** 1 once I have greeted this user (hot list). */
    var isSayHi: Int = 0
)
