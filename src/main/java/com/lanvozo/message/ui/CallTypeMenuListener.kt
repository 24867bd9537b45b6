/*
 * Saves the chosen menu entry's clickType as the activity's call type, then requests a one-to-one
 * call using the chat id converted to Int.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.DialogMenuBean

internal class CallTypeMenuListener(
    private val activity: ChatActivity
) : (DialogMenuBean) -> Unit {
    override fun invoke(menuBean: DialogMenuBean) {
        activity.callType = menuBean.clickType
        activity.mCommonViewModel.requestAVDialC2C(activity.mChatInfo.id.toInt(), activity.callType)
    }
}
