package com.lanvozo.common.config

/** Settings of the ad-conversion reports. */
object ReportConfig {
    object Vivo {
        const val PKG_NAME = "com.lanvozo.app"
    }
}
