/*
 * Stores an audio call as pendingSweetCardCall to run later, then requests a sweet card for the
 * partner with value 10 − discount (discount 2 gives 8).
 */
package com.lanvozo.message.ui

internal class SweetCardAudioGiftRequest(
    private val activity: ChatActivity,
    private val discount: Int,
) : () -> Unit {
    override fun invoke() {
        activity.pendingSweetCardCall = { activity.inputLayoutClick2CallAudio() }
        activity.mViewModel.requestGiveSweetCard(activity.mChatInfo.id.toInt(), 10 - discount)
    }
}
