package com.lanvozo.common.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.lanvozo.common.widget.dialog.PermissInfoAlertDialog

object PermissionUtils {
    /** Shows why [permissions] are needed while any is missing (the caller dismisses it); null when all are granted. */
    @JvmStatic
    fun checkPermissionWithDialog(context: Context, permissions: Array<String>, msg: String): PermissInfoAlertDialog? {
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) return null
        return PermissInfoAlertDialog(context, msg).apply { show() }
    }
}
