package com.lanvozo.common.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** Tells why the permissions the system is asking for are needed. */
class PermissInfoAlertDialog(context: Context, msg: String) : AlertDialog(context) {
    init {
        setTitle("权限使用说明")
        setMessage(msg)
    }
}
