/*
 * When requestType equals 2, sends the user to app settings via AppUtil; otherwise nothing
 * happens.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.utils.AppUtil

private class PermissionSettingsHandler(
    private val activity: ChatActivity
) : (Int) -> Unit {
    override fun invoke(requestType: Int) {
        if (requestType == 2) {
            AppUtil.toSettings(activity.mContext)
        }
    }
}
