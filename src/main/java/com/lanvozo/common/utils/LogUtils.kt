/*
 * Debug and error log shortcuts; the tagless form logs under "lanvozo".
 */
package com.lanvozo.common.utils

import android.util.Log

fun logd(tag: String, msg: String) {
    Log.d(tag, msg)
}

fun logd(msg: String) {
    Log.d("lanvozo", msg)
}

fun loge(tag: String, msg: String) {
    Log.e(tag, msg)
}
