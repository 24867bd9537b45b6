package com.lanvozo.common.bean

/** onlineState "1" = online; isToItsHide "1" = I hide my online state from this user. */
data class UserOnlineStateInfoBean(val userId: String = "", val onlineState: String? = null, val isToItsHide: String? = null)
