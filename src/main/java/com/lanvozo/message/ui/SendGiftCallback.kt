/*
 * Triggers the activity's sendGift only when invoked with index 2.
 */
package com.lanvozo.message.ui

internal class SendGiftCallback(
    private val activity: ChatActivity
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        if (index == 2) {
            activity.sendGift()
        }
    }
}
