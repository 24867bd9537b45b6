/*
 * Sets the cloud data on the message's underlying IM object and sends it to the peer. The peer's
 * id is the conversation id with its "c2c_" prefix removed. Progress and success are ignored, and
 * a failure shows a toast with the error code.
 */
package com.lanvozo.common.utils

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/** Sends a built custom message into a C2C conversation, with the chat's cloud data (ChatJsonBean JSON). */
class MessageCustomUtils {
    fun sendCustomMessage(info: MessageInfo, cloudCustomData: String, conversation: ConversationInfo) {
        val message = info.timMessage
        message.cloudCustomData = cloudCustomData
        // No group id, default priority, not online-only and no push info.
        V2TIMManager.getMessageManager().sendMessage(
            message, conversation.id.removePrefix("c2c_"), null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onProgress(progress: Int) {}
                override fun onSuccess(t: V2TIMMessage?) {}
                override fun onError(code: Int, desc: String?) = ToastUtil.show("发送失败[$code]")
            })
    }
}
