package com.lanvozo.common.bean

/** A user's mount: isSetting 1 when one is worn; its animation plays inline (isFull 0) or full screen. */
data class MyMountsBean(val isSetting: Int = 0, val isFull: Int = 0, val mountsURL: String = "")
