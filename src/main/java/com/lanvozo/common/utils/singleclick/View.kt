package com.lanvozo.common.utils.singleclick

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

private const val DEFAULT_INTERVAL = 500
private var lastSharedClick: Long? = null
private val lastClicks = WeakHashMap<View, Long>()

/** Sets a click listener that passes clicks on through [determineTriggerSingleClick]. */
fun View.onSingleClick(interval: Int? = null, isShareSingleClick: Boolean? = null, listener: View.OnClickListener?) {
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    setOnClickListener { it.determineTriggerSingleClick(interval, isShareSingleClick) { v -> listener.onClick(v) } }
}

/** Runs [onSafeClick] now, unless the last click on this view (or on any view, when shared) is under [interval] ms old. */
fun <T : View> T.determineTriggerSingleClick(
    interval: Int? = null,
    isShareSingleClick: Boolean? = null,
    onSafeClick: (T) -> Unit
) {
    val now = SystemClock.uptimeMillis()
    val shared = isShareSingleClick == true
    val last = if (shared) lastSharedClick else lastClicks[this]
    if (last != null && now - last < (interval ?: DEFAULT_INTERVAL)) return
    if (shared) lastSharedClick = now else lastClicks[this] = now
    onSafeClick(this)
}
