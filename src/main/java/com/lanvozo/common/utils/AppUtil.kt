package com.lanvozo.common.utils

import java.io.File

object AppUtil {
    /** True when an su binary is on one of the usual paths. */
    @JvmStatic
    fun isPhoneRoot(): Boolean =
        listOf("/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/", "/su/bin/")
            .any { File(it + "su").exists() }
}
