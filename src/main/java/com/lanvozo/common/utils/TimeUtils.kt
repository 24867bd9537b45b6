package com.lanvozo.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** How long ago [millis] was, e.g. "3分钟前". */
    @JvmStatic
    fun getRecentTimeSpanByNow(millis: Long): String {
        val span = System.currentTimeMillis() - millis
        return when {
            span < 60_000L -> "刚刚"
            span < 3_600_000L -> "${span / 60_000L}分钟前"
            span < 86_400_000L -> "${span / 3_600_000L}小时前"
            else -> "${span / 86_400_000L}天前"
        }
    }

    /** True at the first read of each day (the day is kept in SP). */
    val isTodayFirstGetVersion: Boolean
        get() {
            val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            if (SpUtils.getString("getVersionDay") == today) return false
            SpUtils.put("getVersionDay", today)
            return true
        }

    /** True at the first call of each day (the avatar/authentication prompt; the day is kept in SP). */
    @JvmStatic
    fun isTodayFirstHead(): Boolean {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        if (SpUtils.getString("headTipDay") == today) return false
        SpUtils.put("headTipDay", today)
        return true
    }
}
