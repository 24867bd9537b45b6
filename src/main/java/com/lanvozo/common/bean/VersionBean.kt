package com.lanvozo.common.bean

/** The newest app version; isHuaWei/isMI/isOPPO/isVIVO = store-review mode per channel while innerVersion is this build. */
data class VersionBean(
    val innerVersion: Int = 0,
    val content: String = "",
    val isForceUpdate: Int = 0,
    val isHome: Int = 0,
    val isHuaWei: Int = 0,
    val isMI: Int = 0,
    val isOPPO: Int = 0,
    val isVIVO: Int = 0,
    val privateDownUrl: String? = null
)
