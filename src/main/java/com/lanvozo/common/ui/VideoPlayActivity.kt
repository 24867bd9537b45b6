/*
 * Plays a video in a NativeVideoPlayer drawn into tXCloudVideoView, taking the URL from the
 * "result" intent extra. initListener and initData both use the player built in initView; if it is
 * null, no listener is set and playback never starts. Progress callbacks drive the time labels and
 * the seek bar in whole seconds. Releasing a drag seeks to the bar's value. Resume, pause and
 * destroy are passed to both the view and the player.
 */
package com.lanvozo.common.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.SeekBar
import com.lanvozo.common.R
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.databinding.ActivityVideoPlayBinding
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.utils.TimeUtils
import com.gyf.immersionbar.ImmersionBar

@Route(path = "/common/VideoPlayActivity")
class VideoPlayActivity : BaseActivity<ActivityVideoPlayBinding>() {

    private var mVideoPlayer: NativeVideoPlayer? = null

    override fun getLayoutId(): Int = R.layout.activity_video_play

    override fun init() {
        initImmersionBar(false)
        val immersionBar: ImmersionBar = ImmersionBar.with(this)
        mBinding?.toolbarLayout?.let { t ->
            t.toolbarLine.visibility = View.GONE
            t.clToolbar.background = null
            immersionBar.titleBar(t.clToolbar)
            t.toolbar.apply {
                setNavigationIcon(R.drawable.ic_arrow_white)
                setNavigationOnClickListener {
                    finish()
                }
            }
        }
        immersionBar.init()
    }

    override fun initView() {
        mBinding?.run {
            activity = this@VideoPlayActivity
            mVideoPlayer = NativeVideoPlayer(mContext)
            mVideoPlayer?.setPlayerView(tXCloudVideoView)
        }
    }

    override fun initListener() {
        val binding = mBinding ?: return
        mVideoPlayer?.setListener(object : NativeVideoPlayer.Listener {
            override fun onProgress(
                player: NativeVideoPlayer,
                positionMs: Int,
                durationMs: Int,
                bufferedMs: Int
            ) {
                // 进度回调
                val position = positionMs / 1000
                val duration = durationMs / 1000

                binding.playTime.text = TimeUtils.secondToTime(position)
                // The bar works in whole seconds, so its progress and max share one unit.
                binding.seekbar.progress = position
                binding.seekbar.max = duration
                binding.playAllTime.text = TimeUtils.secondToTime(duration)

            }
        })
        binding.seekbar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // onStopTrackingTouch 在用户完成拖动操作后被触发，可以获取拖动后的进度值
                val progress = seekBar.progress
                // The value is in seconds, as set by onProgress, and goes to seek unchanged.
                mVideoPlayer?.seek(progress)
            }
        })
    }

    override fun initData() {
        mBinding ?: return
        mVideoPlayer ?: return
        // Stays empty when there are no extras or no "result" key, and is still passed to
        // startPlay.
        var strUrl = ""
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                strUrl = bundle.getString("result","") ?: ""
            }
        }
        mVideoPlayer!!.startPlay(strUrl)
    }

    override fun onResume() {
        super.onResume()
        mBinding?.run {
            tXCloudVideoView.onResume()
            mVideoPlayer?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        mBinding?.run {
            tXCloudVideoView.onPause()
            mVideoPlayer?.pause()
        }
    }

    override fun onDestroy() {
        mBinding?.run {
            tXCloudVideoView.onDestroy()
            mVideoPlayer?.release()
            // Cleared after release so later calls through mVideoPlayer?. do nothing.
            mVideoPlayer = null
        }
        // The view and player are torn down before the base class finishes destruction.
        super.onDestroy()
    }

}
