package com.lanvozo.common.helper.noAwardGift

/** A gift message without a reward for the receiver (sent in calls, sendType "2"). */
class CustomNoAwardGiftMessage {
    @JvmField
    var businessID = "no_award_gift" // 消息类型
    var giftId = ""
    var giftType = ""
    var giftName = ""
    var giftAnimation = ""
    var giftNumber = ""
    var giftImage = ""
    var sendUserId = ""
    var receiveUserName = ""
    var receiveUserId = ""
    var receiveUserFaceUrl = ""
    var giftGold = ""
    var giftAmt = ""
    var sendType = ""
    var orderNo = ""
}
