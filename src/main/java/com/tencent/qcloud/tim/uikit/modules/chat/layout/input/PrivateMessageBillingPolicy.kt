package com.tencent.qcloud.tim.uikit.modules.chat.layout.input

/** Media in a private (C2C) chat goes through the paid upload flow unless both users follow each other. */
object PrivateMessageBillingPolicy {
    @JvmStatic
    fun shouldUseBillingFlow(isC2C: Boolean, bothIsFocus: Boolean): Boolean = isC2C && !bothIsFocus
}
