/*
 * Plays one video at a time with MediaPlayer, drawing into a SurfaceView that it places inside the
 * given video view. Each startPlay releases the previous player and prepares the new one
 * asynchronously. Once prepared, the player starts with the stored mute state, and a 500 ms
 * progress poll begins on the main thread. The surface may appear before or after playback starts;
 * its callbacks attach or detach the display either way. stopPlay and release stop the poll before
 * freeing the player.
 */
package com.lanvozo.common.player

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.tencent.rtmp.ui.TXCloudVideoView

/** A video player (the system MediaPlayer) that draws into a TXCloudVideoView. */
class NativeVideoPlayer(private val context: Context) {
    enum class ScaleMode { CENTER_CROP, FIT_CENTER }

    interface Listener {
        fun onPlaybackStarted(player: NativeVideoPlayer) {}
        fun onCompletion(player: NativeVideoPlayer) {}
        fun onProgress(player: NativeVideoPlayer, positionMs: Int, durationMs: Int, bufferedMs: Int) {}
    }

    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var surface: SurfaceView? = null
    private var listener: Listener? = null
    private var mute = false
    private var buffered = 0
    /**
     * Reposts itself every 500 ms while a player exists; a null player ends the loop without
     * reposting.
     */
    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            listener?.onProgress(this@NativeVideoPlayer, p.currentPosition, p.duration, buffered)
            handler.postDelayed(this, 500)
        }
    }

    fun setScaleMode(mode: ScaleMode) {}

    fun setPlayerView(view: TXCloudVideoView) {
        // The surface fills the container and is shared by every later player, which is why the
        // callbacks read the current player.
        surface = SurfaceView(context).also {
            view.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) { player?.setDisplay(holder) }
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                override fun surfaceDestroyed(holder: SurfaceHolder) { player?.setDisplay(null) }
            })
        }
    }

    fun setMute(mute: Boolean) {
        // Kept so that a player prepared later starts with the same volume.
        this.mute = mute
        val v = if (mute) 0f else 1f
        player?.setVolume(v, v)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Plays a file path or URL; a source that cannot be read is ignored. */
    fun startPlay(path: String) {
        stopPlay(true)
        val p = MediaPlayer()
        player = p
        try {
            p.setDataSource(path)
            // Attach now only if the surface already exists; otherwise surfaceCreated attaches it.
            surface?.holder?.takeIf { it.surface?.isValid == true }?.let { p.setDisplay(it) }
            // Buffered time in ms from the percent, e.g. 60000 ms at 25% gives 15000.
            p.setOnBufferingUpdateListener { mp, percent -> buffered = mp.duration * percent / 100 }
            p.setOnPreparedListener {
                setMute(mute)
                it.start()
                listener?.onPlaybackStarted(this)
                handler.post(progress)
            }
            p.setOnCompletionListener { listener?.onCompletion(this) }
            p.prepareAsync()
        } catch (e: Exception) {
            Log.w("video", "cannot play: $e")
        }
    }

    fun pause() {
        runCatching { player?.pause() }
    }

    fun resume() {
        runCatching { player?.start() }
    }

    /** Seconds from the start. */
    fun seek(second: Int) {
        // For example, 5 seconds seeks to 5000 ms.
        runCatching { player?.seekTo(second * 1000) }
    }

    fun stopPlay(clearLastFrame: Boolean) {
        // The poll is stopped first so it never reads a released player.
        handler.removeCallbacks(progress)
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
    }

    fun release() {
        stopPlay(true)
        listener = null
    }
}
