package com.lanvozo.common.bean

/** A chat message's cloud custom data: peer id and name, the sender's member level, the pair's intimacy (cp). */
data class ChatJsonBean(var id: String? = null, var name: String? = null, var lv: String = "", var cp: String? = null)
