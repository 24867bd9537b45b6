package com.lanvozo.common.bean

/** A ban: the server sends it as JSON in the message of a 10007 answer. */
data class PunishBean(val id: Int = 0, val reason: String = "", val endTime: String = "")
