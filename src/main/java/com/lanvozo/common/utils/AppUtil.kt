package com.lanvozo.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import java.io.File

object AppUtil {
    /** True when an su binary is on one of the usual paths. */
    @JvmStatic
    fun isPhoneRoot(): Boolean =
        listOf("/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/", "/su/bin/")
            .any { File(it + "su").exists() }

    /** Opens this app's page in the system settings (to grant permissions by hand). */
    @JvmStatic
    fun toSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
