package com.lanvozo.message.ui.call

import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.Constents
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.giftPlayer.AlphaMode
import com.lanvozo.message.R
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.lanvozo.message.viewModel.MessageViewModel
import com.gyf.immersionbar.ImmersionBar
import com.tencent.liteav.demo.beauty.utils.ResourceUtils
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.ui.CallConnectionPrompt
import com.tencent.liteav.ui.videolayout.TRTCVideoLayout
import java.util.Random

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    var tCallType: Int = 4

    var mCallType: Int = 0
    private var isRemoteUserEnterRoom: Int = 0
    private var needRefreshBalanceOnResume = false

    lateinit var mITRTCAVCall: ITRTCAVCall
    private lateinit var cameraOpen: Drawable
    private lateinit var cameraClose: Drawable
    private lateinit var bottomCameraOpen: Drawable
    private lateinit var bottomCameraClose: Drawable
    private lateinit var micOpen: Drawable
    private lateinit var micClose: Drawable
    private lateinit var speakerOpen: Drawable
    private lateinit var speakerClose: Drawable
    private var mVideoPlayer: NativeVideoPlayer? = null

    private val mConnectionPrompt: CallConnectionPrompt by lazy { CallConnectionPrompt(this) }

    val mViewModel: MessageViewModel by lazy { ViewModelProvider(this).get(MessageViewModel::class.java) }

    val mCommonViewModel: CommonViewModel by lazy { ViewModelProvider(this).get(CommonViewModel::class.java) }

    private val mBillingCoordinator: CallBillingCoordinator by lazy { CallBillingCoordinator() }

    private var isSpeaker = true

    override fun getLayoutId() = R.layout.activity_trtc_video

    override fun onResume() {
        super.onResume()
        // The refresh runs once per armed flag, because the flag is cleared before the request. It
        // is skipped while the page is finishing or destroyed.
        if (needRefreshBalanceOnResume && !isFinishing && !isDestroyed) {
            needRefreshBalanceOnResume = false
            mCommonViewModel.requestCheckBalanceGold(false)
        }
    }

    override fun init() {
        /** 通话页保持亮屏并禁止截屏 */
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        initImmersionBar(false)
        val immersionBar = ImmersionBar.with(this)
        mBinding?.run {
            immersionBar.titleBar(toolbar)

            ivRight.setImageResource(R.drawable.ic_call_mute_nor)
            // isSpeaker starts true, so the initial ic_call_mute_nor icon stands for the
            // hands-free state. Each tap flips the audio route, the top icon, the bottom speaker
            // drawable and the toast together, so they stay in sync.
            ivRight.onSingleClick { view ->
                isSpeaker = !isSpeaker
                mITRTCAVCall.setHandsFree(isSpeaker)
                ivRight.setImageResource(if (isSpeaker) R.drawable.ic_call_mute_nor else R.drawable.ic_call_mute_sel)
                // speakerOpen and speakerClose are lateinit and are assigned in initView. A tap
                // before that point would throw.
                mBinding?.tvSpeaker?.setCompoundDrawables(
                    null,
                    if (isSpeaker) speakerOpen
                    else speakerClose,
                    null,
                    null
                )
                showToast(if (isSpeaker) getString(R.string.use_speakers) else getString(R.string.use_handset))
            }

        }

        immersionBar.init()
    }

    private fun initPostTask() {
        DemoLog.d("--xxlfc", "11 isRemoteUserEnterRoom: $isRemoteUserEnterRoom  mCallType:$mCallType")

    }

    override fun initView() {
        mBinding?.apply {
            setActivity(this@TRTCVideoCallActivity)

            cameraOpen = ContextCompat.getDrawable(mContext, R.drawable.ic_call_open_camera)!!
            cameraClose = ContextCompat.getDrawable(mContext, R.drawable.ic_call_close_camera)!!
            bottomCameraOpen = ContextCompat.getDrawable(mContext, R.drawable.ic_call_bottom_close_camera)!!
            bottomCameraClose = ContextCompat.getDrawable(mContext, R.drawable.ic_call_bottom_open_camera)!!
            micOpen = ContextCompat.getDrawable(mContext, R.drawable.ic_call_open_mic)!!
            micClose = ContextCompat.getDrawable(mContext, R.drawable.ic_call_close_mic)!!
            speakerOpen = ContextCompat.getDrawable(mContext, R.drawable.ic_call_open_speaker)!!
            speakerClose = ContextCompat.getDrawable(mContext, R.drawable.ic_call_close_speaker)!!
            // setCompoundDrawables draws nothing for a drawable with empty bounds, so every icon
            // gets its intrinsic minimum size here.
            cameraOpen.setBounds(0, 0, cameraOpen.minimumWidth, cameraOpen.minimumHeight)
            cameraClose.setBounds(0, 0, cameraClose.minimumWidth, cameraClose.minimumHeight)
            bottomCameraOpen.setBounds(0, 0, bottomCameraOpen.minimumWidth, bottomCameraOpen.minimumHeight)
            bottomCameraClose.setBounds(0, 0, bottomCameraClose.minimumWidth, bottomCameraClose.minimumHeight)
            micOpen.setBounds(0, 0, micOpen.minimumWidth, micOpen.minimumHeight)
            micClose.setBounds(0, 0, micClose.minimumWidth, micClose.minimumHeight)
            speakerOpen.setBounds(0, 0, speakerOpen.minimumWidth, speakerOpen.minimumHeight)
            speakerClose.setBounds(0, 0, speakerClose.minimumWidth, speakerClose.minimumHeight)
            // The layout manager is published through a shared static field so that code outside
            // this activity can reach the video views.
            Constents.mVideoViewLayout = tRTCVideoLayoutManager

            /** 1. statusBar 高度 = toolbar 高度 */
            toolbar.post {
                // This runs after the toolbar has been laid out. Earlier, toolbar.height would
                // still be 0 and the status bar spacer would collapse.
                val layoutParams = statusBar.layoutParams
                var params = layoutParams as ConstraintLayout.LayoutParams
                params.height = toolbar.height
                statusBar.layoutParams = params
            }

            /** 2. 循环播放匹配动画视频 */
            giftVideoView.run {
                setAlphaMode(AlphaMode.LeftAlphaRightColor)
                setVideoFromAssets("av_call_matching.mp4")
                // Reloading the same asset when it ends makes the matching animation loop for as
                // long as the view lives.
                setOnVideoEndedListener {
                    setVideoFromAssets("av_call_matching.mp4")

                }

            }

            meiHuBeautyControl.visibility = View.GONE
            // This player renders into tXCloudVideoView cropped to fill and always muted, so it
            // never competes with call audio.
            mVideoPlayer = NativeVideoPlayer(mContext)
            mVideoPlayer!!.setScaleMode(NativeVideoPlayer.ScaleMode.CENTER_CROP)
            mVideoPlayer!!.setPlayerView(tXCloudVideoView)
            mVideoPlayer!!.setMute(true)
            mVideoPlayer!!.setListener(object : NativeVideoPlayer.Listener {
                override fun onHasVideoSize(width: Int, height: Int) {

                }

                override fun onHasAudioFocusLoss() {
                }

                override fun onPlayFinished() {

                }

                override fun onPlayProgress(
                    currentTimeMillis: Long,
                    total: Long,
                    currentPosition: Int,
                    totalDuration: Int
                ) {

                }

                override fun onLoadedVideo() {
                }

                override fun error(error: String) {
                }
            })
            mContext.loadImage(ivMyHead, loginInfo.headPortrait, R.drawable.ic_head_default)
            var headerList = arrayListOf("1", "2", "3", "4", "5", "6")

            /** 3. 随机挑选三张互不相同的匹配头像 */
            val nextInt = Random().nextInt(headerList.size)
            r1.setImageResource(ResourceUtils.getDrawableId("@ic_matching_${headerList[nextInt]}"))
            headerList.removeAt(nextInt)

            val nextInt2 = Random().nextInt(headerList.size)
            r2.setImageResource(ResourceUtils.getDrawableId("@ic_matching_${headerList[nextInt2]}"))
            headerList.removeAt(nextInt2)

            val nextInt3 = Random().nextInt(headerList.size)
            r3.setImageResource(ResourceUtils.getDrawableId("@ic_matching_${headerList[nextInt3]}"))

        }
    }

    override fun onRestart() {
        super.onRestart()
        mBinding?.run {
            // On returning to the page, the render view for Constents.smallUserId is reused if it
            // can be found. A lookup that throws, or a destroyed activity, counts as not found,
            // and a new view is allocated instead.
            var renderView: TRTCVideoLayout? = null
            try {
                renderView = if (!isDestroyed)
                    tRTCVideoLayoutManager.findCloudViewView(Constents.smallUserId) else null
            } catch (e: Exception) {
                e.printStackTrace()
                renderView = null
            }
            if (renderView == null) {
                renderView = tRTCVideoLayoutManager.allocCloudVideoView(Constents.smallUserId)
            }
            // The view is marked as having video on every restart, whether it was found or newly
            // allocated.
            renderView?.setVideoAvailable(true)
        }
    }
}
