package com.tencent.qcloud.tim.uikit.utils

import android.util.Log

/** The app's log helper in the UI kit. */
object LgU {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
