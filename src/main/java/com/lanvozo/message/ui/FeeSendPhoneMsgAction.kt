/*
 * Passes the content and the chat id, converted with toInt, to the view model's
 * requestFeeSendPhoneMsg.
 */
package com.lanvozo.message.ui

internal class FeeSendPhoneMsgAction(
    private val activity: ChatActivity
) : Function1<String, Unit> {
    override fun invoke(content: String) {
        activity.mViewModel.requestFeeSendPhoneMsg(activity.mChatInfo.id.toInt(), content)
    }
}
