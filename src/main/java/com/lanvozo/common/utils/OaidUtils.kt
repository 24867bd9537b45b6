package com.lanvozo.common.utils

import android.content.Context
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.lanvozo.common.support.Constants

object OaidUtils {
    /** Reads the advertising id the identifier SDK holds into [Constants.oaid]. */
    @JvmStatic
    fun getOaid(context: Context) {
        Constants.oaid = DeviceIdentifier.getOAID(context) ?: ""
    }
}
