/*
 * Reacts to player events on the chat screen: when playback starts it shows or hides the video
 * panel, and on completion it calls resume on the player.
 */
package com.lanvozo.message.ui

import android.view.View
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.message.databinding.ActivityChatBinding

internal class VideoPlayerListener(
    private val binding: ActivityChatBinding,
    private val activity: ChatActivity
) : NativeVideoPlayer.Listener {
    override fun onPlaybackStarted(player: NativeVideoPlayer) {
        // The panel is visible only when videoInfoUrl is non-empty and is gone otherwise.
        binding.chatLayout.layVideoShow.visibility =
            if (activity.videoInfoUrl.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCompletion(player: NativeVideoPlayer) {
        player.resume()
    }
}
