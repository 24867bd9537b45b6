/*
 * Payload of a true-words question message: the question, its options as JSON text, and the
 * sender's name.
 */
package com.lanvozo.common.helper.trueWords

import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants

class CustomTrueWordsMessage {
    @JvmField
    var businessID = "true_words" // 消息类型
    var trueWordsName = "" // 问题
    var trueWordsOption = "" // 选项(JSON)
    var trueWordsSendUserName = ""
    @JvmField
    var version = TUIKitConstants.version
}
