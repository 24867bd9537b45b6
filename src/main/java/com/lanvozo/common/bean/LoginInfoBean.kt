package com.lanvozo.common.bean

/** The session the server returns at login; status -2 = profile not complete. */
data class LoginInfoBean(
    val userId: Int = 0,
    val nickName: String = "",
    val headPortrait: String = "",
    val lvMember: Int = 0,
    val mobile: String = "",
    val invitationCode: String = "",
    val status: Int = 0,
    val sex: Int = 0,
    val token: String = "",
    val userSig: String = ""
)
