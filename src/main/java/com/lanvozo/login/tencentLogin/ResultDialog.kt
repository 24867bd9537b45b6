/*
 * Shows one padded TextView as a dialog. setResult swaps the text and shows the dialog only when
 * it is hidden, so repeated calls reuse one window.
 */
package com.lanvozo.login.tencentLogin

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/** Shows a one-click login step's result text. */
class ResultDialog(context: Context) : Dialog(context) {
    private val text = TextView(context).apply { setPadding(48, 48, 48, 48) }

    init {
        setContentView(text)
    }

    fun setResult(result: String) {
        text.text = result
        if (!isShowing) show()
    }
}
