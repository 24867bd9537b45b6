package com.lanvozo.message.bean

import java.io.Serializable

/** Unread counts behind the conversation list's tiles: system notices and interactions. */
data class MessageCountBean(val messageCount: Int = 0, val interactMsgCount: Int = 0) : Serializable
