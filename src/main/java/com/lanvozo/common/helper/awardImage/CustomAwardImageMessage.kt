/*
 * Holds one custom award-image chat message: the image path and size, amount and flag strings, the
 * sender id and audit fields. The award-image controller reads these fields to size the image and
 * to decide whether an award line is shown and what it says.
 */
package com.lanvozo.common.helper.awardImage

import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants

class CustomAwardImageMessage {
    @JvmField
    var businessID = "award_image" // 消息类型
    var content = "" // 图片路径
    var typea = "0.0" // 获取定制金额
    var feegold = "0.0"
    var chatcard = "0" // 是否使用的带额度的
    var imgWidth: Double = 0.0
    var imgHeight: Double = 0.0
    @JvmField
    var version = TUIKitConstants.version
    var isEquality = "0" // 是否等价 :0.不等价。默认不等价  1.等价
    var sendUserID = 0 // 发送消息者id
    var IMAuditContentType = "Image"
    /**
     * This is copied from content once, when the object is built, while content is still empty.
     * Assigning content later leaves this field unchanged.
     */
    var IMAuditContent = content // 审核图片为图片路径

    override fun toString(): String {
        return "CustomAwardImageMessage(businessID='$businessID', content='$content', typea='$typea', feegold='$feegold', chatcard='$chatcard', imgWidth=$imgWidth, imgHeight=$imgHeight, version=$version, isEquality='$isEquality', sendUserID=$sendUserID, IMAuditContentType='$IMAuditContentType', IMAuditContent='$IMAuditContent')"
    }


}
