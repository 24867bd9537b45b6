/*
 * Builds a spinner above a text line in code. One instance is reused through showDialog, which
 * updates the message and cancelability before showing.
 */
package com.lanvozo.common.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small busy dialog with a message. */
class LoadingDialog(activity: Activity, cancelable: Boolean, content: String) : Dialog(activity) {
    private val text = TextView(activity)

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // The padding is 48 raw pixels on each side, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(activity))
            addView(text)
        })
        text.text = content
        setCancelable(cancelable)
    }

    fun showDialog(activity: Activity, cancelable: Boolean, content: String) {
        text.text = content
        setCancelable(cancelable)
        // Skips show while the passed activity is finishing or the dialog is already up, so
        // repeated calls do not stack.
        if (!activity.isFinishing && !isShowing) show()
    }

    fun dismissDialog() {
        if (isShowing) dismiss()
    }
}
