package com.lanvozo.common.bean

/** The session the server returns at login; status -2 = profile not complete. */
data class LoginInfoBean(
    val userId: Int = 0,
    var nickName: String = "",
    var headPortrait: String = "",
    var lvMember: Int = 0,
    val mobile: String = "",
    val invitationCode: String = "",
    var status: Int = 0,
    var sex: Int = 0,
    val token: String = "",
    val userSig: String = ""
)
