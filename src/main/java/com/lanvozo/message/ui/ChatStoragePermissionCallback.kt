/*
 * Opens the app settings screen through AppUtil when requestType is 2; other values do nothing.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.utils.AppUtil

internal class ChatStoragePermissionCallback(
    private val activity: ChatActivity
) : (Int) -> Unit {
    override fun invoke(requestType: Int) {
        if (requestType == 2) {
            AppUtil.toSettings(activity.mContext)
        }
    }
}
