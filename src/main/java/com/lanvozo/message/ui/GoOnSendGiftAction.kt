/*
 * Copies a single-gift message and its recipient into a new group gift message stored on the
 * activity. It then hands a confirm action to the activity's blacklist check, so the group message
 * is already set when that action runs.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.helper.gift.CustomGiftMessage
import com.lanvozo.common.helper.groupGift.CustomGroupGiftMessage

internal class GoOnSendGiftAction(
    private val activity: ChatActivity
) : Function2<CustomGiftMessage, UserBean, Unit> {
    override fun invoke(giftMessage: CustomGiftMessage, userBean: UserBean) {
        // A fresh instance replaces the earlier group gift message, so fields from a previous send
        // never carry over.
        activity.groupGiftMessage = CustomGroupGiftMessage()
        activity.groupGiftMessage.giftId = giftMessage.giftId
        activity.groupGiftMessage.giftImage = giftMessage.giftImage
        activity.groupGiftMessage.giftNumber = giftMessage.giftNumber
        activity.groupGiftMessage.groupGiftName = giftMessage.giftName
        activity.groupGiftMessage.groupGiftAnimation = giftMessage.giftAnimation
        activity.groupGiftMessage.receiveUserName = userBean.nickName
        activity.groupGiftMessage.receiveUserFaceUrl = userBean.headPortrait
        activity.groupGiftMessage.receiveUserId = userBean.userId.toString()
        activity.groupGiftMessage.giftGold = giftMessage.giftGold
        activity.groupGiftMessage.giftAmt = giftMessage.giftAmt
        activity.runAfterGiftBlacklistCheck(
            GoOnSendGiftConfirmAction(activity, userBean, giftMessage)
        )
    }
}
