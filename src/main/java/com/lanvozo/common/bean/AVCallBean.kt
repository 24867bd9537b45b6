package com.lanvozo.common.bean

/** An incoming call handed between screens: the invitation's id. */
data class AVCallBean(val inviteId: String = "")
