package com.lanvozo.common.bean

/** A message's cloud data: the peer, the sender's member level and the pair's intimacy (cp). */
data class ChatJsonBean(var id: String? = null, var name: String? = null, var lv: String = "", var cp: String? = null)
