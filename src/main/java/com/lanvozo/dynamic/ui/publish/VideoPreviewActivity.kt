/*
 * Shows a recorded video for preview before publishing. initData reads the video path from the
 * launching intent, saves a thumbnail as the cover and starts playback on the bound player view.
 * The resume, pause and destroy callbacks pass each lifecycle step to both the view and the
 * player. The toolbar's right button sends the video and cover paths on to the publish screen and
 * closes this one.
 */
package com.lanvozo.dynamic.ui.publish

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.dynamic.R
import com.lanvozo.dynamic.databinding.ActivityVideoPreviewBinding
import com.gyf.immersionbar.ImmersionBar
import com.tencent.qcloud.tim.uikit.utils.FileUtil

@Route(path = "/dynamic/VideoPreviewActivity")
class VideoPreviewActivity : BaseActivity<ActivityVideoPreviewBinding>() {


    override fun getLayoutId(): Int {
        return R.layout.activity_video_preview
    }

    private var mVideoPlayer: NativeVideoPlayer? = null

    private var videoPath: String = ""

    private var thumbPath: String = ""

    override fun init() {
        initImmersionBar()
        val immersionBar = ImmersionBar.with(this)
        mBinding?.let {
            it.toolbarLayout.let {
                //隐藏toolbar分割线
                it.toolbarLine.visibility = View.GONE
                // titleBar only records the toolbar to pad below the status bar; like the other
                // immersion settings, it takes effect when immersionBar.init() runs at the end of
                // this method.
                immersionBar.titleBar(it.clToolbar)
                //设置toolbar title
                it.tvTitle.text = "预览"
                //设置toolbar 返回按钮
                it.toolbar.run {
                    setNavigationIcon(R.drawable.ic_arrow_black)
                    setNavigationOnClickListener {
                        finish()
                    }
                }
                //设置toolbar 右侧按钮
                it.tvSure.apply {
                    visibility = View.VISIBLE
                    text = "下一步"
                    setTextColor(ContextCompat.getColor(mContext, R.color.color_FF2742))
                    onSingleClick {
                        // The paths are read when the button is tapped, so they are the values
                        // initData set; if no path arrived, empty strings are passed on.
                        ARouter.getInstance().build("/dynamic/PublishDynamicVideoActivity")
                                .withString("mediaPath", videoPath)
                                .withString("coverPath", thumbPath)
                                .navigation()
                        // Finishing takes the preview off the back stack, so leaving the publish
                        // screen does not return here.
                        finish()
                    }
                }

            }
        }
        immersionBar.init()
    }

    override fun initView() {
        mBinding?.let {
            it.setActivity(this)

            // startPlay in initData uses a null-safe call, so playback is silently skipped if the
            // player has not been created by then.
            mVideoPlayer = NativeVideoPlayer(mContext)
            mVideoPlayer?.setPlayerView(it.tXCloudVideoView)
        }
    }

    override fun initData() {
        mBinding?.let {

            // A missing intent or extra both give an empty string, so videoPath is never null.
            videoPath = intent?.extras?.getString("mediaPath", "") ?: ""

            // The saved thumbnail file becomes the cover path that is handed to the publish
            // screen.
            thumbPath = FileUtil.saveBitmap("JCamera", FileUtil.getVideoThumb(videoPath))

            mVideoPlayer?.startPlay(videoPath)
        }
    }


    override fun onResume() {
        super.onResume()
        mBinding?.let {
            it.tXCloudVideoView.onResume()
            mVideoPlayer?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        mBinding?.let {
            it.tXCloudVideoView.onPause()
            mVideoPlayer?.pause()
        }
    }

    override fun onDestroy() {
        mBinding?.let {
            it.tXCloudVideoView.onDestroy()
            // The player is released and cleared before super.onDestroy, so any later null-safe
            // calls on it do nothing.
            mVideoPlayer?.release()
            mVideoPlayer = null

        }
        super.onDestroy()
    }
}
