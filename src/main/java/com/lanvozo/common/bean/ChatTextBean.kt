package com.lanvozo.common.bean

/** A quick-reply phrase of the chat. */
data class ChatTextBean(val id: Int = 0, val content: String = "")
