/*
 * Device values read afresh on each access; a null brand or model becomes empty.
 */
package com.lanvozo.common.utils

import android.os.Build

val deviceIds: String get() = getDeviceIds()
val deviceBrand: String get() = Build.BRAND ?: ""
val deviceModel: String get() = Build.MODEL ?: ""
