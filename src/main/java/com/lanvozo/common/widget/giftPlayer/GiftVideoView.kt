/*
 * SurfaceView that plays one video at a time with MediaPlayer. Each setVideo call releases the
 * previous player, sets the new source, prepares asynchronously and starts once prepared, and
 * completion calls the listener given to setOnVideoEndedListener. The surface callback attaches
 * the player when the surface is created and detaches it when the surface is destroyed. Detaching
 * the view from its window releases the player.
 */
package com.lanvozo.common.widget.giftPlayer

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Where a gift video keeps its alpha channel beside its colour. */
enum class AlphaMode { LeftAlphaRightColor, LeftColorRightAlpha }

/** Plays a gift animation video (assets, a file or a URL) once, then tells the end listener. */
class GiftVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs) {
    private var player: MediaPlayer? = null
    private var onEnded: (() -> Unit)? = null
    private var alphaMode = AlphaMode.LeftAlphaRightColor

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(h: SurfaceHolder) { player?.setDisplay(h) }
            override fun surfaceChanged(h: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(h: SurfaceHolder) { player?.setDisplay(null) }
        })
    }

    fun setAlphaMode(mode: AlphaMode) {
        alphaMode = mode
    }

    fun setOnVideoEndedListener(listener: () -> Unit) {
        onEnded = listener
    }

    fun setVideoFromAssets(name: String) = play { p ->
        context.assets.openFd(name).use { p.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
    }

    fun setVideoFromSD(path: String) = play { it.setDataSource(path) }

    fun setVideoByUrl(url: String) = play { it.setDataSource(url) }

    /**
     * A source that throws is only logged, and the new player stays in player until the next play
     * or release.
     */
    private fun play(source: (MediaPlayer) -> Unit) {
        release()
        val p = MediaPlayer()
        player = p
        try {
            source(p)
            // If the surface already exists the display is set now; otherwise surfaceCreated sets
            // it once the surface appears.
            if (holder.surface?.isValid == true) p.setDisplay(holder)
            p.setOnPreparedListener { it.start() }
            p.setOnCompletionListener { onEnded?.invoke() }
            p.prepareAsync()
        } catch (e: Exception) {
            Log.w("video", "cannot play: $e")
        }
    }

    fun release() {
        player?.release()
        player = null
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }
}
