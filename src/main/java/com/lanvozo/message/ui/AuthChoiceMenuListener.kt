/*
 * Maps the chosen index to a route: 1 opens real-person authentication, and 2 first requires
 * activity.userIsReal to be 1, showing a toast and stopping otherwise. Any other index has no
 * effect.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter

private class AuthChoiceMenuListener(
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
