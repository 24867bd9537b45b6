/*
 * Places a parsed SVGA animation in the given view and plays it from frame 0; parse errors are
 * ignored.
 */
package com.lanvozo.message.ui

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class SvgaParseCallback(
    private val activity: ChatActivity,
    private val view: SVGAImageView
) : SVGAParser.ParseCompletion {
    override fun onError() {}

    override fun onComplete(videoItem: SVGAVideoEntity) {
        // Skips touching the view once the activity is destroyed.
        if (activity.isDestroyed) return
        view.videoItem = videoItem
        view.stepToFrame(0, true)
    }
}
