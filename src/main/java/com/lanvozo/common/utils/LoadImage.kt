package com.lanvozo.common.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.load
import coil.network.HttpException
import coil.transform.BlurTransformation

/** Loads [url] into [iv]; [placeholder] shows while loading and when there is no image. */
fun loadImage(context: Context, iv: ImageView, url: String?, @DrawableRes placeholder: Int = 0) {
    iv.load(url) {
        if (placeholder != 0) {
            placeholder(placeholder)
            error(placeholder)
        }
    }
}

interface ChatImageLoadListener {
    fun onHttpError(statusCode: Int)
    fun onLoadFailed()
}

/** Loads a chat image; an HTTP error and any other failure are told apart. */
fun loadChatImage(context: Context, iv: ImageView, url: String, @DrawableRes error: Int, listener: ChatImageLoadListener) {
    iv.load(url) {
        error(error)
        listener(onError = { _, e ->
            if (e is HttpException) listener.onHttpError(e.response.code) else listener.onLoadFailed()
        })
    }
}

@JvmName("loadImageInto")
fun Context.loadImage(iv: ImageView, url: String?, @DrawableRes placeholder: Int = 0) = loadImage(this, iv, url, placeholder)

/** Loads [url] into [iv] blurred. */
fun loadBlurImage(context: Context, iv: ImageView, url: String?) {
    iv.load(url) { transformations(BlurTransformation(context)) }
}
