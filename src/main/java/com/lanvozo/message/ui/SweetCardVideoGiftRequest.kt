/*
 * Stores a video call as pendingSweetCardCall to run later, then requests a sweet card for the
 * partner with value 10 − discount (discount 2 gives 8).
 */
package com.lanvozo.message.ui

internal class SweetCardVideoGiftRequest(
    private val activity: ChatActivity,
    private val discount: Int,
) : () -> Unit {
    override fun invoke() {
        activity.pendingSweetCardCall = { activity.inputLayoutClick2Video() }
        activity.mViewModel.requestGiveSweetCard(activity.mChatInfo.id.toInt(), 10 - discount)
    }
}
