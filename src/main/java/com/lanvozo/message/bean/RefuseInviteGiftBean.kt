package com.lanvozo.message.bean

/** data: the intimacy after the refusal. */
data class RefuseInviteGiftBean(val data: String = "0")
