package com.lanvozo.message.bean

/** A call room the server created. */
data class CallRoomBean(val roomId: Int = 0)
