package com.lanvozo.common.utils.singleclick

import android.view.View

private const val DEFAULT_INTERVAL = 500
private var lastSharedClick = 0L

/** Passes a click on only when the last one on this view (or on any view, when shared) is [interval] ms old. */
fun View.onSingleClick(interval: Int? = null, isShareSingleClick: Boolean? = null, listener: View.OnClickListener?) {
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    determineTriggerSingleClick(interval, isShareSingleClick) { listener.onClick(it) }
}

fun <T : View> T.determineTriggerSingleClick(
    interval: Int? = null,
    isShareSingleClick: Boolean? = null,
    onSafeClick: (T) -> Unit
) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        val previous = if (isShareSingleClick == true) lastSharedClick else last
        if (now - previous >= (interval ?: DEFAULT_INTERVAL)) {
            last = now
            if (isShareSingleClick == true) lastSharedClick = now
            @Suppress("UNCHECKED_CAST")
            onSafeClick(it as T)
        }
    }
}
