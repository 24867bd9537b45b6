package com.lanvozo.home.bean

/** A user of the preferential zone, whose video calls cost preferentialVideoPrice instead of videoPrice. */
data class PreferentialZoneItemBean(
    val userId: Int = 0,
    val nickName: String = "",
    val headPortrait: String? = null,
    val resource: String? = null,
    val chatVideo: String? = null,
    val jobs: String? = null,
    val age: Int = 0,
    val height: Int = 0,
    val isOnLine: Int = 0,
    val videoPrice: Double = 0.0,
    val preferentialVideoPrice: Double = 0.0
)
