package com.lanvozo.common.utils

import android.os.Build
import com.lanvozo.common.support.Constants

fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

fun getSystemDevice(): String = Build.MODEL ?: ""

/** The advertising id when there is one, else the IMEI, else "". */
fun getDeviceIds(): String = Constants.oaid?.takeIf { it.isNotEmpty() } ?: Constants.imei ?: ""
