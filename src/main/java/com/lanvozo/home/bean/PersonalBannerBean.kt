package com.lanvozo.home.bean

/** One photo of a profile's banner (type 1 = image). */
data class PersonalBannerBean(val url: String = "", val type: Int = 0)
