// Stand-in for the SVGA animation player's view: plain, there is no SVGA renderer here.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    var videoItem: SVGAVideoEntity? = null

    /** Nothing is drawn: without a renderer the view keeps its own drawable. */
    fun stepToFrame(frame: Int, andPlay: Boolean) {}
}
