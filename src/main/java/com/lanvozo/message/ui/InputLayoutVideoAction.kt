/*
 * Routes a chosen option index to an authentication screen: 1 opens real-person authentication, 2
 * opens personal authentication, and any other value does nothing.
 */
package com.lanvozo.message.ui

import com.alibaba.android.arouter.launcher.ARouter

internal class InputLayoutVideoAction(
    private val activity: ChatActivity
) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        when (which) {
            1 -> {
                ARouter.getInstance().build("/mine/RealPeopleAuthenticationActivity").navigation()
            }
            2 -> {
                // Option 2 requires userIsReal to equal 1; otherwise a toast asks the user to
                // complete real-person verification first.
                if (activity.userIsReal == 1) {
                    ARouter.getInstance().build("/mine/PersonalAuthenticationActivity").navigation()
                } else {
                    activity.showToast("请先进行真人认证")
                }
            }
        }
    }
}
