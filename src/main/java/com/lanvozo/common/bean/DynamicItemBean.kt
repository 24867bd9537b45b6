package com.lanvozo.common.bean

/** A post in a user's dynamics; type 3 = video. */
data class DynamicItemBean(
    val id: Int = 0,
    val userId: Int = 0,
    val headPortrait: String = "",
    val nickName: String = "",
    val timeStr: String = "",
    val content: String = "",
    val coverUrl: String = "",
    val lvMember: Int = 0,
    val status: Int = 0,
    val isReal: Int = 0,
    var fabulousNum: Int = 0,
    var isFabulous: Int = 0,
    val onlineState: Int = 0,
    val age: Int = 0,
    val sex: Int = 0,
    val type: Int = 0,
    val images: MutableList<String>? = null
)
