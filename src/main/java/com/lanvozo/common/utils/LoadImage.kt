package com.lanvozo.common.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.load
import coil.transform.BlurTransformation
import com.lanvozo.common.R

/** Shows the picture at [url] in [iv]; [placeholder] while loading and when it fails. */
fun loadImage(context: Context, iv: ImageView, url: String?, @DrawableRes placeholder: Int = R.drawable.ic_head_default) {
    iv.load(url) {
        placeholder(placeholder)
        error(placeholder)
    }
}

/** Shows the picture at [url] blurred. */
fun loadBlurImage(context: Context, iv: ImageView, url: String?) {
    iv.load(url) { transformations(BlurTransformation(context)) }
}

@JvmName("loadImageInto")
fun Context.loadImage(iv: ImageView, url: String?, @DrawableRes placeholder: Int = R.drawable.ic_head_default) = loadImage(this, iv, url, placeholder)
