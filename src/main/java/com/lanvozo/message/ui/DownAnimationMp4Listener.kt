/*
 * Turns download callbacks for a gift animation into playback on a GiftVideoView. A successful
 * download plays the file it produced. A failed download falls back to an existing local copy at
 * destFileDir/destFileName, and to streaming the animation URL when there is none. Player calls
 * are launched on Dispatchers.Main so the view is touched on the main thread whatever thread
 * reports the download.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.widget.giftPlayer.GiftVideoView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 下载礼物动画的监听类
 */
class DownAnimationMp4Listener(
    private val giftVideoView: GiftVideoView,
    private val destFileDir: String,
    private val destFileName: String,
    private val animation: String
) : DownloadUtil.OnDownloadListener {

    override fun onDownloadSuccess(file: File) {
        DemoLog.d("xxlfc", "---- ChatActivity---downAnimationMp4  onDownloadSuccess file:   :$file")
        GlobalScope.launch(Dispatchers.Main) {
            giftVideoView.setVideoFromSD(file.path)
        }
    }

    override fun onDownloading(progress: Int) {
        DemoLog.d("xxlfc", "---- ChatActivity---downAnimationMp4  onDownloading progress:   :$progress")
    }

    override fun onDownloadFailed(e: Exception) {
        DemoLog.d("xxlfc", "---- ChatActivity---downAnimationMp4  onDownloadFailed Exception:   :$e")
        GlobalScope.launch(Dispatchers.Main) {
            // Fallback order: the local file is used only if both the folder and the file exist;
            // in every other case the URL is streamed.
            val fileDir = File(destFileDir)
            if (fileDir.exists()) {
                val file = File(fileDir, destFileName)
                if (file.exists()) {
                    giftVideoView.setVideoFromSD(file.path)
                } else {
                    giftVideoView.setVideoByUrl(animation)
                }
            } else {
                giftVideoView.setVideoByUrl(animation)
            }
        }
    }
}
