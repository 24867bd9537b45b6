package com.lanvozo.home.bean

/** The activity notice: shown when isShow is "1"; a tap opens activityUrl. */
data class ActivityInfoBean(val isShow: String = "0", val title: String? = null, val activityUrl: String? = null)
