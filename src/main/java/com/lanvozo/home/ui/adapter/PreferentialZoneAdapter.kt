/*
 * Binds each row to a photo, a blurred copy, prices and profile text, and plays muted, looping
 * preview videos for at most two of the most visible attached rows. Attach, detach, recycle and
 * bind callbacks, plus the public setScrolling and setPlaybackActive switches, feed one debounced
 * update posted on the main looper. That update ranks attached rows by on-screen area, releases
 * players outside the chosen set, and starts or resumes the rest. Each holder's MediaPlayer,
 * Surface and reported video size are stored in maps keyed by holder and removed together by
 * releasePlayer. Nothing plays until setPlaybackActive(true) is called.
 */
package com.lanvozo.home.ui.adapter

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.utils.loadBlurImage
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.showMoney
import com.lanvozo.home.R
import com.lanvozo.home.bean.PreferentialZoneItemBean

import java.util.WeakHashMap
import kotlin.math.min

class PreferentialZoneAdapter(data: MutableList<PreferentialZoneItemBean>?) :
    BaseQuickAdapter<PreferentialZoneItemBean, BaseViewHolder>(R.layout.item_preferential_zone, data) {

    /**
     * A holder present here already has a player, so startPlayback skips it and
     * updateVisiblePlayback only resumes it.
     */
    private val players = HashMap<BaseViewHolder, MediaPlayer>()
    private val surfaces = HashMap<BaseViewHolder, Surface>()
    /**
     * The width and height reported by the player; the layout and surface-size listeners need them
     * to recompute the fit-center transform.
     */
    private val videoSizes = HashMap<BaseViewHolder, Pair<Int, Int>>()
    /**
     * Weak keys on the TextureView, so attachCropListener adds at most one layout listener per
     * view.
     */
    private val cropListeners = WeakHashMap<TextureView, View.OnLayoutChangeListener>()
    /**
     * Insertion-ordered set of holders currently attached to the window, which are the only
     * candidates for playback.
     */
    private val attachedHolders = LinkedHashSet<BaseViewHolder>()
    /**
     * Holders picked by the last update. shouldPlay requires membership, so clearing this set
     * stops pending surface and prepare callbacks from starting playback.
     */
    private val playbackTargets = HashSet<BaseViewHolder>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var isScrolling = false
    private var playbackActive = false
    /**
     * Lets cancelPlaybackUpdate skip removeCallbacks when nothing is pending.
     */
    private var playbackUpdatePosted = false

    override fun convert(holder: BaseViewHolder, item: PreferentialZoneItemBean) {
        // Takes the first non-blank "|"-separated segment of resource, so "|a.jpg|b.jpg" gives
        // "a.jpg". Falls back to headPortrait, or "" when both are missing.
        val photoUrl = item.resource.orEmpty().split("|")
            .firstOrNull { it.isNotBlank() }
            ?: item.headPortrait
            .orEmpty()
        loadImage(context, holder.getView<ImageView>(R.id.ivPhoto), photoUrl, R.drawable.ic_head_default)
        loadBlurImage(context, holder.getView<ImageView>(R.id.ivPhotoBlur), photoUrl)
        holder.getViewOrNull<View>(R.id.ivPhoto)?.visibility = VISIBLE
        holder.getViewOrNull<View>(R.id.ivPhotoBlur)?.visibility = VISIBLE
        // A rebound row starts with the video hidden, transparent and untransformed, so a previous
        // item's frame or scale never shows over the new photo.
        holder.getViewOrNull<TextureView>(R.id.tXCloudVideo)?.let {
            it.isOpaque = false
            it.setTransform(Matrix())
            it.alpha = 0f
            it.visibility = GONE
        }
        //是否在线
        holder.setGone(R.id.ivOnline, item.isOnLine != 1)

        val preferentialPrice = showMoney(item.preferentialVideoPrice.toString())
        val priceText = "${preferentialPrice}金币/分钟"
        val spannable = SpannableString(priceText)
        // Only the unit suffix is shrunk to 60%: the span starts where the formatted price ends,
        // so for "30" it runs from index 2 to the end.
        spannable.setSpan(
            RelativeSizeSpan(0.6f),
            preferentialPrice.length,
            priceText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        holder.setText(R.id.tvPreferentialPrice, spannable)
        holder.setText(R.id.tvOriginalPrice, "${showMoney(item.videoPrice.toString())}金币/分钟")
        val tvOriginalPrice = holder.getView<TextView>(R.id.tvOriginalPrice)
        // OR-ing the flag adds strike-through while keeping the paint's other flags.
        tvOriginalPrice.paint.flags = tvOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        tvOriginalPrice.paint.isAntiAlias = true
        tvOriginalPrice.isVisible = item.videoPrice > 0

        holder.setText(R.id.tvName, item.nickName)
        val infoBuilder = StringBuilder()
        if (!item.jobs.isNullOrEmpty()) {
            infoBuilder.append(item.jobs)
        }
        if (item.age > 0) {
            // A separator goes only between parts that are present, e.g. empty jobs, age 25 and
            // height 170 give "25岁 | 170cm".
            if (infoBuilder.isNotEmpty()) infoBuilder.append(" | ")
            infoBuilder.append("${item.age}岁")
        }
        if (item.height > 0) {
            if (infoBuilder.isNotEmpty()) infoBuilder.append(" | ")
            infoBuilder.append("${item.height}cm")
        }
        holder.setText(R.id.tvInfo, infoBuilder.toString())
        holder.setGone(R.id.tvInfo, infoBuilder.isEmpty())
        // Both views are then hidden unconditionally, overriding the visibility computed just
        // above.
        holder.setGone(R.id.tvName, true)
        holder.setGone(R.id.tvInfo, true)
        // A rebind of an attached row, such as after an item change, reschedules so the new item's
        // video can be chosen. Rows that are not attached wait for onViewAttachedToWindow.
        if (attachedHolders.contains(holder) && playbackActive && !isScrolling) {
            schedulePlaybackUpdate()
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        attachedHolders.add(holder)
        if (playbackActive && !isScrolling) {
            schedulePlaybackUpdate()
        }
    }

    private fun startPlayback(holder: BaseViewHolder) {
        // Rechecked here because state may have changed between scheduling and running.
        if (!shouldPlay(holder) || players.containsKey(holder)) return
        val videoView = holder.getViewOrNull<TextureView>(R.id.tXCloudVideo) ?: return
        val ivPhoto = holder.getViewOrNull<View>(R.id.ivPhoto) ?: return
        // Returns when the position no longer maps to an item.
        val item = itemFor(holder) ?: return
        val videoUrl = item.chatVideo.orEmpty()
        if (videoUrl.isBlank()) {
            videoView.alpha = 0f
            videoView.visibility = GONE
            ivPhoto.visibility = VISIBLE
            return
        }
        // The photo stays visible and the video transparent until the first frame renders.
        ivPhoto.visibility = VISIBLE
        videoView.isOpaque = false
        videoView.setTransform(Matrix())
        videoView.alpha = 0f
        videoView.visibility = VISIBLE
        attachCropListener(holder, videoView)

        val surfaceTexture = videoView.surfaceTexture
        // Plays at once if the surface already exists; otherwise playback waits for the listener
        // below.
        if (videoView.isAvailable && surfaceTexture != null) {
            startPlay(holder, videoView, ivPhoto, Surface(surfaceTexture), videoUrl)
        } else {
            videoView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
                    // Re-reads the URL at callback time because the holder may have been rebound
                    // to another item while waiting.
                    val latestUrl = itemFor(holder)?.chatVideo.orEmpty()
                    if (shouldPlay(holder) && latestUrl.isNotBlank()) {
                        startPlay(holder, videoView, ivPhoto, Surface(st), latestUrl)
                    }
                }

                override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
                    videoSizes[holder]?.let { size ->
                        applyFitCenter(videoView, width, height, size.first, size.second)
                    }
                }

                // The player is released before returning true, which lets the TextureView release
                // the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
                    releasePlayer(holder)
                    return true
                }

                override fun onSurfaceTextureUpdated(st: SurfaceTexture) = Unit
            }
        }
    }

    private fun itemFor(holder: BaseViewHolder): PreferentialZoneItemBean? {
        // getOrNull yields null for NO_POSITION (-1) or any position past the end of data.
        return data.getOrNull(holder.absoluteAdapterPosition)
    }

    private fun shouldPlay(holder: BaseViewHolder): Boolean {
        // All conditions must hold. Surface and prepare callbacks check this again because
        // scrolling or deactivation can happen in between.
        return playbackActive && !isScrolling && attachedHolders.contains(holder) && playbackTargets.contains(holder) &&
            !itemFor(holder)?.chatVideo.isNullOrBlank()
    }

    private fun schedulePlaybackUpdate() {
        // With no attached rows there is nothing to rank; the next attach schedules again.
        if (attachedHolders.isEmpty()) return
        // Debounce: each call restarts the 300 ms delay, so a burst of attach and bind events
        // gives one update 300 ms after the last.
        mainHandler.removeCallbacks(playbackUpdateRunnable)
        playbackUpdatePosted = true
        mainHandler.postDelayed(playbackUpdateRunnable, PLAYBACK_IDLE_DELAY_MS)
    }

    private fun cancelPlaybackUpdate() {
        if (!playbackUpdatePosted) return
        mainHandler.removeCallbacks(playbackUpdateRunnable)
        playbackUpdatePosted = false
    }

    private val playbackUpdateRunnable: Runnable = Runnable {
        playbackUpdatePosted = false
        updateVisiblePlayback()
    }

    private fun updateVisiblePlayback() {
        // Guards the run itself, since flags may have changed after posting.
        if (!playbackActive || isScrolling) return

        // Candidates are attached rows with a video URL whose item view is shown and has an
        // on-screen rect. The area is computed in Long so the product cannot overflow Int.
        val visibleHolders = attachedHolders.mapNotNull { holder ->
            if (itemFor(holder)?.chatVideo.isNullOrBlank()) return@mapNotNull null
            val visibleRect = Rect()
            if (!holder.itemView.isShown || !holder.itemView.getGlobalVisibleRect(visibleRect)) {
                return@mapNotNull null
            }
            val visibleArea = visibleRect.width().toLong() * visibleRect.height().toLong()
            VisibleHolder(holder, visibleArea)
        }.sortedWith(
            compareByDescending<VisibleHolder> { it.visibleArea }
                .thenBy { it.holder.itemView.top }
                .thenBy { it.holder.absoluteAdapterPosition }
        ).take(MAX_CONCURRENT_PLAYERS)

        val targetHolders = visibleHolders.map { it.holder }.toSet()
        // The targets are replaced before any release or start, so shouldPlay reflects the new
        // set.
        playbackTargets.clear()
        playbackTargets.addAll(targetHolders)

        // Iterates over a copy of the keys because releasePlayer removes entries from players.
        players.keys.toList().forEach { holder ->
            if (!targetHolders.contains(holder)) {
                releasePlayer(holder)
            }
        }

        targetHolders.forEach { holder ->
            val player = players[holder]
            if (player == null) {
                startPlayback(holder)
            } else {
                // Existing players, e.g. paused during a scroll, are resumed. A call on a player
                // still preparing can throw IllegalStateException, which is swallowed; onPrepared
                // starts it later.
                runCatching {
                    if (!player.isPlaying) player.start()
                }
            }
        }
    }

    private data class VisibleHolder(
        val holder: BaseViewHolder,
        val visibleArea: Long
    )

    private fun attachCropListener(holder: BaseViewHolder, videoView: TextureView) {
        if (cropListeners.containsKey(videoView)) return
        /**
         * Reapplies fit-center on every layout change, but only once the view has a size and the
         * player has reported the video size.
         */
        val listener = View.OnLayoutChangeListener { v, left, top, right, bottom, _, _, _, _ ->
            val width = right - left
            val height = bottom - top
            val videoSize = videoSizes[holder]
            if (width > 0 && height > 0 && videoSize != null) {
                applyFitCenter(v as TextureView, width, height, videoSize.first, videoSize.second)
            }
        }
        cropListeners[videoView] = listener
        videoView.addOnLayoutChangeListener(listener)
    }

    private fun startPlay(
        holder: BaseViewHolder,
        videoView: TextureView,
        ivPhoto: View,
        surface: Surface,
        url: String
    ) {
        // Clears any earlier player and surface for this holder without touching view visibility.
        releasePlayer(holder, resetViews = false)
        videoView.setTransform(Matrix())
        surfaces[holder] = surface
        val player = MediaPlayer()
        // Stored before prepareAsync so the identity check in onPrepared recognises this player.
        players[holder] = player
        try {
            player.setSurface(surface)
            player.setVolume(0f, 0f)
            player.isLooping = true
            player.setOnVideoSizeChangedListener { _, width, height ->
                videoSizes[holder] = width to height
                if (videoView.width > 0 && videoView.height > 0) {
                    applyFitCenter(videoView, videoView.width, videoView.height, width, height)
                }
            }
            player.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // On the first rendered frame the video is shown and the photo made INVISIBLE,
                    // so it keeps its layout space.
                    videoView.alpha = 1f
                    ivPhoto.visibility = INVISIBLE
                    videoSizes[holder]?.let { size ->
                        if (videoView.width > 0 && videoView.height > 0) {
                            applyFitCenter(videoView, videoView.width, videoView.height, size.first, size.second)
                        }
                    }
                }
                // Returning false marks the info event as not handled.
                false
            }
            player.setOnErrorListener { _, _, _ ->
                videoView.alpha = 0f
                videoView.visibility = GONE
                ivPhoto.visibility = VISIBLE
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                true
            }
            player.setOnPreparedListener { mp ->
                if (players[holder] === mp && shouldPlay(holder)) {
                    mp.start()
                }
            }
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            videoView.alpha = 0f
            videoView.visibility = GONE
            ivPhoto.visibility = VISIBLE
            releasePlayer(holder, resetViews = false)
        }
    }

    /**
     * TextureView stretches frames to the view, so the scale undoes that stretch. View 1080x1920
     * and video 1280x720 give fitScale 0.84375, scaleX 1.0 and scaleY about 0.316, so a 1080x607.5
     * band is centered vertically.
     */
    private fun applyFitCenter(videoView: TextureView, viewW: Int, viewH: Int, videoWidth: Int, videoHeight: Int) {
        if (viewW <= 0 || viewH <= 0 || videoWidth <= 0 || videoHeight <= 0) return
        val fitScale = min(viewW.toFloat() / videoWidth.toFloat(), viewH.toFloat() / videoHeight.toFloat())
        val scaleX = fitScale * videoWidth / viewW
        val scaleY = fitScale * videoHeight / viewH
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY, viewW / 2f, viewH / 2f)
        videoView.setTransform(matrix)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        // Detaching frees the player and restores the photo, then reschedules so another visible
        // row can take the slot.
        super.onViewDetachedFromWindow(holder)
        attachedHolders.remove(holder)
        playbackTargets.remove(holder)
        releasePlayer(holder)
        if (playbackActive && !isScrolling) {
            schedulePlaybackUpdate()
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        // Same cleanup as detach, but without rescheduling.
        super.onViewRecycled(holder)
        attachedHolders.remove(holder)
        playbackTargets.remove(holder)
        releasePlayer(holder)
    }

    /**
     * resetViews=false is used while replacing or aborting a player inside startPlay, where the
     * caller manages view state itself.
     */
    private fun releasePlayer(holder: BaseViewHolder, resetViews: Boolean = true) {
        players.remove(holder)?.let { player ->
            release(player)
        }
        surfaces.remove(holder)?.release()
        // Clearing the size makes the layout listener do nothing until a new player reports
        // dimensions.
        videoSizes.remove(holder)

        if (resetViews) {
            holder.getViewOrNull<TextureView>(R.id.tXCloudVideo)?.let {
                it.setTransform(Matrix())
                it.alpha = 0f
                it.visibility = GONE
            }
            holder.getViewOrNull<View>(R.id.ivPhoto)?.visibility = VISIBLE
            holder.getViewOrNull<View>(R.id.ivPhotoBlur)?.visibility = VISIBLE
        }
    }

    private fun release(player: MediaPlayer) {
        // Listeners are cleared before release so no callback arrives for a dead player. Errors
        // from a player in a bad state are swallowed.
        runCatching {
            player.setOnPreparedListener(null)
            player.setOnInfoListener(null)
            player.setOnErrorListener(null)
            player.setOnVideoSizeChangedListener(null)
            player.release()
        }
    }

    /**
     * Pausing keeps the players, so updateVisiblePlayback can resume them after scrolling.
     */
    private fun pauseAllPlayers() {
        players.values.forEach { player ->
            runCatching {
                if (player.isPlaying) player.pause()
            }
        }
    }

    fun setScrolling(scrolling: Boolean) {
        // Repeated calls with the same value do nothing.
        if (isScrolling == scrolling) return
        isScrolling = scrolling
        if (scrolling) {
            // Scrolling cancels the pending update and clears the targets, so in-flight prepares
            // will not start, then pauses what is playing.
            cancelPlaybackUpdate()
            playbackTargets.clear()
            pauseAllPlayers()
        } else if (playbackActive) {
            schedulePlaybackUpdate()
        }
    }

    /**
     * Not guarded against repeats: each true call reschedules, and each false call releases every
     * player and restores the photos.
     */
    fun setPlaybackActive(active: Boolean) {
        playbackActive = active
        if (active) {
            if (!isScrolling) {
                schedulePlaybackUpdate()
            }
        } else {
            cancelPlaybackUpdate()
            playbackTargets.clear()
            pauseAllPlayers()
            releaseAllPlayers()
        }
    }

    fun releaseAllPlayers() {
        cancelPlaybackUpdate()
        (players.keys + surfaces.keys).toSet().forEach { holder ->
            releasePlayer(holder)
        }
        players.clear()
        surfaces.clear()
        videoSizes.clear()
    }

    private companion object {
        /**
         * Caps concurrent players and sets the idle delay before ranking runs.
         */
        const val MAX_CONCURRENT_PLAYERS = 2
        const val PLAYBACK_IDLE_DELAY_MS = 300L
    }
}
