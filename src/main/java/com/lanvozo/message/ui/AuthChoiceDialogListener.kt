/*
 * Routes a two-option menu choice: 1 opens real-person authentication, and 2 opens personal
 * authentication only when activity.userIsReal is 1, otherwise showing a toast instead. Any other
 * value does nothing.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter

private class AuthChoiceDialogListener(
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
