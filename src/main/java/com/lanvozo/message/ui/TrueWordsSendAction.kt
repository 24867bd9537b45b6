/*
 * Builds a true-words custom message from the given content and options, stamped with the sender's
 * nickname. It serializes the message with the activity's Gson and sends it through
 * publicSendMessage.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.SendMsgTMPBean
import com.lanvozo.common.helper.trueWords.CustomTrueWordsMessage
import com.lanvozo.common.support.loginInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil

internal class TrueWordsSendAction(
    private val activity: ChatActivity
) : Function1<SendMsgTMPBean, Unit> {
    override fun invoke(bean: SendMsgTMPBean) {
        val trueWordsMessage = CustomTrueWordsMessage()
        trueWordsMessage.trueWordsName = bean.content
        // Options are stored as a JSON string inside the message, so the custom payload ends up as
        // JSON nested in JSON.
        trueWordsMessage.trueWordsOption = activity.gson.toJson(bean.options)
        trueWordsMessage.trueWordsSendUserName = loginInfo.nickName
        val message = MessageInfoUtil.buildCustomMessage(
            activity.gson.toJson(trueWordsMessage), "真心话", null
        )
        activity.publicSendMessage(message, false)
    }
}
