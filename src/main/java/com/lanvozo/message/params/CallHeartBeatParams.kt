package com.lanvozo.message.params

/** One billing request of a call room: the caller, the callee and the request's running number. */
data class CallHeartBeatParams(val roomId: Int, val callerId: Int, val calleeId: Int, val callCount: Int, val type: Int)
