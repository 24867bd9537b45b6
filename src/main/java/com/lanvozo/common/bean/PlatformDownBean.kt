package com.lanvozo.common.bean

/** The ad id the platform attributes this install to. */
data class PlatformDownBean(val data: String? = null)
