/*
 * Payload of a one-to-one gift chat message: the gift's id, picture, count, name, animation,
 * prices, sender and paid order number.
 */
package com.lanvozo.common.helper.gift

import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants

class CustomGiftMessage {
    @JvmField
    var businessID = "gift" // 消息类型
    var giftId = ""
    var giftImage = ""
    var giftNumber = ""
    var giftName = ""
    var giftAnimation = ""
    var giftGold = ""
    var giftAmt = ""
    var sendUserId = ""
    var orderNo = ""
    @JvmField
    var version = TUIKitConstants.version
}
