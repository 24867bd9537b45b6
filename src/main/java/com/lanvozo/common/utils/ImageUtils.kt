package com.lanvozo.common.utils

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView

/** Pictures shown full screen. */
class ImageUtils {
    /** Shows the picture at [position] of [images]; a tap closes it. */
    fun showImagePreview(activity: Activity, images: List<String>, position: Int) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val iv = ImageView(activity)
        iv.setOnClickListener { dialog.dismiss() }
        loadImage(activity, iv, images.getOrNull(position))
        dialog.setContentView(iv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.show()
    }
}
