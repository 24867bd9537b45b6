/*
 * The signed-in user's own profile from User/MyInfo: identity, member level, status, and the gold
 * and marks balances.
 */
package com.lanvozo.common.bean

data class MyInfoBean(
    val userId: Int = 0,
    val sex: Int = 0,
    val nickName: String = "",
    val headPortrait: String = "",
    val isReal: Int = 0,
    val lvMember: Int = 0,
    val status: Int = 0,
    val preferentialZoneStatus: Int = 0,
    val nick: String = "",
    val remark: String = "",
    val expireTime: String = "",
    val marksBalance: Double = 0.0,
    val goldBalance: Double = 0.0
)
