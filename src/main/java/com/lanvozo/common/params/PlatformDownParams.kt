package com.lanvozo.common.params

/** The device an install-attribution request asks about. */
data class PlatformDownParams(val deviceIds: String, val channelCode: Int, val idfa: String, val deviceBrand: String, val deviceModel: String)
