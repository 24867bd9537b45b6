package com.lanvozo.common.utils.singleclick

import android.view.View
import java.util.WeakHashMap

private const val DEFAULT_INTERVAL = 500
private var lastSharedClick = 0L
private val lastClicks = WeakHashMap<View, Long>()

/** Passes a click on only when the last one on this view (or on any view, when shared) is [interval] ms old. */
fun View.onSingleClick(interval: Int? = null, isShareSingleClick: Boolean? = null, listener: View.OnClickListener?) {
    setOnClickListener(listener?.let { l ->
        View.OnClickListener { v -> v.determineTriggerSingleClick(interval, isShareSingleClick) { l.onClick(it) } }
    })
}

/** Runs [onSafeClick] now unless this view (or any view, when shared) was clicked less than [interval] ms ago. */
fun <T : View> T.determineTriggerSingleClick(
    interval: Int? = null,
    isShareSingleClick: Boolean? = null,
    onSafeClick: (T) -> Unit
) {
    val now = System.currentTimeMillis()
    val shared = isShareSingleClick == true
    val previous = if (shared) lastSharedClick else lastClicks[this] ?: 0L
    if (now - previous >= (interval ?: DEFAULT_INTERVAL)) {
        if (shared) lastSharedClick = now else lastClicks[this] = now
        onSafeClick(this)
    }
}
