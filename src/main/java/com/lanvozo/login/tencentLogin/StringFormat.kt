package com.lanvozo.login.tencentLogin

object StringFormat {
    /** One line of the login log: time and message. */
    @JvmStatic
    fun logcatFormat(msg: String): String =
        java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.CHINA).format(java.util.Date()) + " " + msg
}
