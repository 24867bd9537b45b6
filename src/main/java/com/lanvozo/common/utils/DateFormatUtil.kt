package com.lanvozo.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtil {
    /** Whether two millisecond times (as text) fall on the same calendar day. */
    @JvmStatic
    fun isSameData(time1: String, time2: String): Boolean {
        val f = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return f.format(Date(time1.toLong())) == f.format(Date(time2.toLong()))
    }
}
