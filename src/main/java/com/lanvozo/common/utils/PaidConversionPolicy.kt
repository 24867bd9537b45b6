package com.lanvozo.common.utils

/** Which device identifier a paid-conversion report uses: a real OAID first (an all-zero one is a refusal), else the IMEI. */
object PaidConversionPolicy {
    enum class VivoIdentifierType { OAID, IMEI, NONE }

    fun vivoIdentifierType(oaid: String?, imei: String?): VivoIdentifierType = when {
        oaid != null && oaid.any { it != '0' && it != '-' && !it.isWhitespace() } -> VivoIdentifierType.OAID
        !imei.isNullOrBlank() -> VivoIdentifierType.IMEI
        else -> VivoIdentifierType.NONE
    }
}
