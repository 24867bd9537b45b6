package com.lanvozo.message.bean

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/** A gift message sent during a call, for the chat with that user. */
data class CallSendMessageBean(val messageInfo: MessageInfo?, val fromUserId: Int, val toUserId: Int, val cp: Double)
