/*
 * Maps an integer choice, received through invoke, to ARouter navigation toward an authentication
 * screen, reading userIsReal and showToast from the ChatActivity it holds.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter

internal class ChatSendAudioAuthCallback(
    private val activity: ChatActivity
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // 1 opens real-person authentication. 2 opens personal authentication only after
        // userIsReal equals 1. Other values are ignored.
        when (which) {
            1 -> {
                ARouter.getInstance().build("/mine/RealPeopleAuthenticationActivity").navigation()
            }
            2 -> {
                // userIsReal is read from the activity on each call, so the gate follows its
                // current value rather than the value at construction.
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
