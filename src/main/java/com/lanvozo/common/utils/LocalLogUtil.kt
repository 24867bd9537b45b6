package com.lanvozo.common.utils

import com.lanvozo.common.ModuleApplication
import java.io.File

/** Appends a line to the app's local log file (files/local_log.txt). */
object LocalLogUtil {
    @JvmStatic
    fun writerlog(text: String) {
        runCatching { File(ModuleApplication.getInstance().filesDir, "local_log.txt").appendText("${System.currentTimeMillis()} $text\n") }
    }
}
