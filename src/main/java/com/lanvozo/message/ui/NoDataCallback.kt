/*
 * When the loader reports no data, has the activity run judgeShowMounts again and logs the
 * received message list string.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.callback.LoaddingNoDataListener
import com.lanvozo.common.utils.DemoLog

class NoDataCallback(private val activity: ChatActivity) : LoaddingNoDataListener {
    override fun onNoData(messageList: String) {
        activity.judgeShowMounts()
        DemoLog.d("xxlfc", "----onItemsVisible:$messageList")
    }
}
