package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** A confirm prompt: the callback gets 2 for the positive button, 1 for the negative one. */
class OpenPermissionDialog(
    context: Context, msg: String, positive: String = "去设置", negative: String = "取消",
    callback: ((Int) -> Unit)? = null, listener: ((Int) -> Unit)? = null
) : AlertDialog(context) {
    init {
        setMessage(msg)
        setButton(BUTTON_POSITIVE, positive) { _, _ -> (callback ?: listener)?.invoke(2) }
        setButton(BUTTON_NEGATIVE, negative) { _, _ -> (callback ?: listener)?.invoke(1) }
    }
}
