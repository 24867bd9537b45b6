/*
 * Turns an integer choice into ARouter navigation to one of two authentication screens, using the
 * held ChatActivity for the userIsReal gate and the toast.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter

internal class ChatSendEmojiAuthCallback(
    private val activity: ChatActivity
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // Personal authentication (2) is blocked with a toast unless userIsReal is 1. Real-person
        // authentication (1) always opens.
        when (which) {
            1 -> {
                ARouter.getInstance().build("/mine/RealPeopleAuthenticationActivity").navigation()
            }
            2 -> {
                // The activity's userIsReal is read when invoke runs, so any later change to it
                // applies to the next choice.
                if (activity.userIsReal != 1) {
                    activity.showToast("请先进行真人认证")
                    return
                }
                ARouter.getInstance().build("/mine/PersonalAuthenticationActivity")
                    .navigation()
            }
        }
    }
}
