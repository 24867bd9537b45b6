/*
 * On confirmation, creates a gift order for userBean. The quantity is giftNumber, the total gold
 * is giftGold × giftNumber computed by BigDecimalUtils (for example, 5 × 3 gives 15.0), and giftId
 * and the literal 3 and 0 are passed through unchanged.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.helper.gift.CustomGiftMessage
import com.lanvozo.common.utils.BigDecimalUtils

internal class GoOnSendGiftConfirmAction(
    private val activity: ChatActivity,
    private val userBean: UserBean,
    private val message: CustomGiftMessage,
) : () -> Unit {
    override fun invoke() {
        activity.mCommonViewModel.requestCreateGiftOrder(
            userBean.userId, message.giftNumber.toInt(),
            BigDecimalUtils.mul(message.giftGold, message.giftNumber).toDouble(), 3,
            message.giftId.toInt(), 0
        )
    }
}
