package com.lanvozo.common.utils.singleclick

import android.view.View
import java.util.WeakHashMap

private const val DEFAULT_INTERVAL = 500
private var lastSharedClick = 0L
private val lastClicks = WeakHashMap<View, Long>()

/** Passes a click on only when the last one on this view (or on any view, when shared) is [interval] ms old. */
fun View.onSingleClick(interval: Int? = null, isShareSingleClick: Boolean? = null, listener: View.OnClickListener?) {
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    setOnClickListener { it.determineTriggerSingleClick(interval, isShareSingleClick) { v -> listener.onClick(v) } }
}

/** Runs [onSafeClick] now, unless this view (or any view, when shared) was clicked less than [interval] ms ago. */
fun <T : View> T.determineTriggerSingleClick(
    interval: Int? = null,
    isShareSingleClick: Boolean? = null,
    onSafeClick: (T) -> Unit
) {
    val now = System.currentTimeMillis()
    val previous = if (isShareSingleClick == true) lastSharedClick else lastClicks[this] ?: 0L
    if (now - previous < (interval ?: DEFAULT_INTERVAL)) return
    lastClicks[this] = now
    if (isShareSingleClick == true) lastSharedClick = now
    onSafeClick(this)
}
