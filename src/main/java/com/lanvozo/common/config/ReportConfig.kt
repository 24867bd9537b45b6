package com.lanvozo.common.config

/** Settings of the ad-conversion reports. */
object ReportConfig {
    object Vivo {
        const val PKG_NAME = "com.lanvozo.app"
        /** The conversion data source id of the vivo ad account. */
        const val SRC_ID = ""
    }
}
