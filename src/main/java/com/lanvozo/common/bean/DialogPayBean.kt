package com.lanvozo.common.bean

import androidx.annotation.DrawableRes

/** A way to pay: payType 1 WeChat, 2 Alipay. */
data class DialogPayBean(val name: String = "", @DrawableRes val icon: Int = 0, val payType: Int = 0, val selected: Boolean = false)
