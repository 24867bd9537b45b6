/*
 * Deferred action that asks the view model to pass the pre-gift order named by the message's
 * orderNo.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.helper.inviteGift.CustomInviteGiftMessage

internal class PassPreGiftOrderAction(
    private val activity: ChatActivity,
    private val message: CustomInviteGiftMessage
) : Function0<Unit> {
    override fun invoke() {
        activity.mViewModel.requestPassPreGiftOrder(message.orderNo)
    }
}
