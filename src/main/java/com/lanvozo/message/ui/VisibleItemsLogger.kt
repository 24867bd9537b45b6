/*
 * Listener whose only effect is logging the reported visible items through DemoLog.d.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.callback.VisibleItemsListener
import com.lanvozo.common.utils.DemoLog

class VisibleItemsLogger : VisibleItemsListener {
    override fun onItemsVisible(items: MutableList<Int>) {
        DemoLog.d("xxlfc", "----onItemsVisible:$items")
    }
}
