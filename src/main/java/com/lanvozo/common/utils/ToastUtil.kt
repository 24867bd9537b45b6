/*
 * Shows a short toast through the ModuleApplication instance, so callers need no activity.
 */
package com.lanvozo.common.utils

import android.widget.Toast
import com.lanvozo.common.ModuleApplication

object ToastUtil {
    @JvmStatic
    fun show(msg: String) {
        Toast.makeText(ModuleApplication.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }
}
