package com.lanvozo.message.bean

/** A message's settlement: the gold it cost, whether a chat card paid it (1) and the gold left. */
data class ChatBeforeSendMsgFeeBean(val gold: Double = 0.0, val chatCard: Int = 0, val balance: Double = 0.0)
