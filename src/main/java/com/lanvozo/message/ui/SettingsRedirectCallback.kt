/*
 * Calls AppUtil.toSettings with the activity's context when the index is 2; other indexes are
 * ignored.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.utils.AppUtil

internal class SettingsRedirectCallback(
    private val activity: ChatActivity
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        if (index == 2) {
            AppUtil.toSettings(activity.mContext)
        }
    }
}
