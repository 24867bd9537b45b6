/*
 * Wraps a srcId and a VivoDataBean list, defaulting srcType to "APP" and pkgName to
 * ReportConfig.Vivo.PKG_NAME.
 */
package com.lanvozo.common.network

import com.lanvozo.common.config.ReportConfig

data class VivoOaidParams(
    val srcId: String,
    val dataList: List<VivoDataBean>,
    val srcType: String = "APP",
    val pkgName: String = ReportConfig.Vivo.PKG_NAME
)
