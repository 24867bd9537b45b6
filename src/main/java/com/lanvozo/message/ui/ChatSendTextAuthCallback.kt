/*
 * Handles an authentication choice: 1 opens real-person authentication, and 2 opens personal
 * authentication only once userIsReal is 1, else it shows a toast and returns. Other values do
 * nothing.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter

internal class ChatSendTextAuthCallback(
    private val activity: ChatActivity
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when (which) {
            1 -> {
                ARouter.getInstance().build("/mine/RealPeopleAuthenticationActivity").navigation()
            }
            2 -> {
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
