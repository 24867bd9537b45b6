/*
 * Payload of a group gift message: gift id, picture, count, name and animation, the receiver's
 * name, avatar and id, and prices.
 */
package com.lanvozo.common.helper.groupGift

import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants

class CustomGroupGiftMessage {
    @JvmField
    var businessID = "group_gift" // 消息类型
    var giftId = ""
    var giftImage = ""
    var giftNumber = ""
    var groupGiftName = ""
    var groupGiftAnimation = ""
    var receiveUserName = ""
    var receiveUserFaceUrl = ""
    var receiveUserId = ""
    var giftGold = ""
    var giftAmt = ""
    @JvmField
    var version = TUIKitConstants.version
}
