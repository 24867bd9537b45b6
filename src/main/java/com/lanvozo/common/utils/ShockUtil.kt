package com.lanvozo.common.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.lanvozo.common.ModuleApplication

/** The phone's vibration (ring screens). */
object ShockUtil {
    private val vibrator get() = ModuleApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /** Vibrates with the pattern's on/off times (ms), again and again when [repeat]. */
    @JvmStatic
    fun Vibrate(pattern: LongArray, repeat: Boolean) {
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, if (repeat) 0 else -1))
    }

    @JvmStatic
    fun VibrateCancle() {
        vibrator.cancel()
    }
}
