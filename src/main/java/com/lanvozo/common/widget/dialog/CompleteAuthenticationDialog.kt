package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** Stops an unverified user: the choice goes to the callback, 1 real-person verification, 2 profile verification. */
class CompleteAuthenticationDialog(
    context: Context,
    callback: ((Int) -> Unit)? = null,
    onClickCallback: ((Int) -> Unit)? = null
) {
    private val dialog = AlertDialog.Builder(context)
        .setTitle("请先完成认证")
        .setItems(arrayOf("真人认证", "个人资料认证")) { _, which -> (callback ?: onClickCallback)?.invoke(which + 1) }
        .setNegativeButton("取消", null)
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
