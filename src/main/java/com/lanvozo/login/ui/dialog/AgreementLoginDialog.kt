package com.lanvozo.login.ui.dialog

import android.app.AlertDialog
import android.content.Context

/** Asks for consent to the agreements before a login; agreeing runs [onAgree]. */
class AgreementLoginDialog(context: Context, private val onAgree: () -> Unit) {
    private val dialog = AlertDialog.Builder(context)
        .setTitle("服务协议及隐私保护")
        .setMessage("请阅读并同意《用户服务协议》、《用户隐私政策》和《金币充值协议》")
        .setPositiveButton("同意") { _, _ -> onAgree() }
        .setNegativeButton("不同意", null)
        .create()

    fun show() = dialog.show()
}
