/*
 * Shows a plain system alert with one button; its null listener means a tap only closes the
 * dialog.
 */
package com.lanvozo.common.utils

import android.app.AlertDialog
import android.content.Context

object DialogUitl {
    /** A message with one OK button. */
    @JvmStatic
    fun showSimpleTipDialog(context: Context, content: String) {
        AlertDialog.Builder(context).setMessage(content).setPositiveButton("确定", null).show()
    }
}
