package com.lanvozo.common.bean

/** A header tile of the conversation list: 1 notices, 2 interactions. */
data class ConversationMessageHeadBean(val type: Int = 0, val title: String = "", val count: Int = 0)
