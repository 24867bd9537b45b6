/*
 * Payload of a paid text chat message: its text, the receiver's per-message price (typea), the
 * gold it cost, whether a chat card paid, and its sender.
 */
package com.lanvozo.common.helper.awardText

import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants

class CustomAwardTextMessage {
    @JvmField
    var businessID = "award_text" // 消息类型
    var content = ""
    var typea = "0.0" // 对方消息单价
    var feegold = "0.0" // 本条消息消耗金币
    var chatcard = "0" // 是否使用聊天卡
    @JvmField
    var version = TUIKitConstants.version
    var equality = "0" // 是否等价 :0.不等价 1.等价
    var sendUserID = 0 // 发送消息者id
    var IMAuditContentType = "Text"
    private var IMAuditContent = ""

    fun setIMAuditContent(content: String) {
        IMAuditContent = content
    }
}
