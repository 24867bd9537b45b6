// Stand-in for the SVGA animation player's parser: plain, there is no SVGA renderer here, so every decode reports onError.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.URL

class SVGAParser(context: Context?) {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion?) = fail(callback)

    fun decodeFromURL(url: URL, callback: ParseCompletion?) = fail(callback)

    private fun fail(callback: ParseCompletion?) {
        Handler(Looper.getMainLooper()).post { callback?.onError() }
    }
}
