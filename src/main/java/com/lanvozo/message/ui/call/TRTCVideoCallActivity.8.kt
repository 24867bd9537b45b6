package com.lanvozo.message.ui.call

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.SystemClock
import android.view.View
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.loge
import com.lanvozo.common.utils.ShockUtil
import com.lanvozo.common.widget.dialog.PublicDialog
import com.lanvozo.message.R
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meihu.beauty.utils.MhDataManager
import com.tencent.liteav.model.CallBillingSessionTracker
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    private var mShowingOutgoingPreview = false
    private var mPendingBillingMinute = 0
    private lateinit var cameraOpen: Drawable //camera open and close
    private lateinit var cameraClose: Drawable //camera open and close
    private lateinit var bottomCameraOpen: Drawable //camera open and close
    private lateinit var bottomCameraClose: Drawable //camera open and close
    private lateinit var micOpen: Drawable
    private lateinit var micClose: Drawable //silent open and close
    private lateinit var speakerOpen: Drawable
    var roomId = 0
    private lateinit var speakerClose: Drawable //horn open and close

    var mTimeCount = 0 //call duration in seconds
    var mCallType: Int = 2 //1=callee, 2=caller
    private var consumeTime = 0
    private lateinit var myVideoView: TXCloudVideoView
    lateinit var mITRTCAVCall: ITRTCAVCall
    private var mLastRequestedBillingMinute = 0
    private var mCallEnding = false
    // Monotonic start time used to derive the call duration.
    private var mCallStartElapsedRealtime = 0L
    private var mLastMaleCalleeBalanceRefreshMinute = 0

    /**
     * Read on every timer tick; refreshMaleCalleeBalanceIfDue returns early until elapsedRealtime
     * passes this value.
     */
    @Volatile
    private var mMaleCalleeBalanceRefreshNotBeforeElapsed = 0L

    private var isCloseCamera = false //is the camera closed
    private var isSpeaker = false //whether a speaker is used
    private var isMuteMic = false //if you silence the microphone
    private var isFrontCamera = false //whether the front camera is used
    private var mTimeHandler: Handler? = null
    private var mTimeRunnable: Runnable? = null


    override fun click(view: View) {
        val mBinding = mBinding ?: return
        when (view) {
            mBinding.tvHangup -> { //hang up the ongoing call
                mITRTCAVCall.hangup()
                // Gives hangup 500 ms before the screen closes, and skips finishing if it was
                // already destroyed.
                Handler().postDelayed({
                    if (!isDestroyed)
                        finishActivity()
                }, 500)
            }
            mBinding.tvSwitchCamera -> { //switch cameras
                isFrontCamera = !isFrontCamera
                mITRTCAVCall.switchCamera(isFrontCamera)
            }
            mBinding.tvCamera -> { //camera
                isCloseCamera = !isCloseCamera
                if (isCloseCamera) {
                    mITRTCAVCall.closeCamera()
                    val fikl= mBinding.tvCamera
                    fikl.setCompoundDrawables(null, cameraClose,null,null)
                } else {
                    mITRTCAVCall.openCamera(isFrontCamera, myVideoView)
                    MhDataManager.getInstance().create(mContext)
                    var fikl= mBinding.tvCamera
                    fikl.setCompoundDrawables(null, cameraOpen,null,null)
                }
            }
            mBinding.tvCloseCamera -> { //camera
                isCloseCamera = !isCloseCamera
                if (isCloseCamera) { //camera now closed
                    mBinding.tvCloseCamera.text = "开启摄像头"
                    mITRTCAVCall.closeCamera()
                    val fikl= mBinding.tvCloseCamera
                    fikl.setCompoundDrawables(null, bottomCameraClose,null,null)
                    val fikl1= mBinding.tvCamera
                    fikl1.setCompoundDrawables(null, cameraClose,null,null)
                } else {
                    mBinding.tvCloseCamera.text = "关闭摄像头"
                    // Render into the outgoing preview while it is shown.
                    val cameraRenderView: TXCloudVideoView = if (mShowingOutgoingPreview) {
                        mBinding.outgoingPreviewView
                    } else {
                        myVideoView
                    }
                    mITRTCAVCall.openCamera(isFrontCamera, cameraRenderView)
                    MhDataManager.getInstance().create(mContext)
                    val fikl= mBinding.tvCloseCamera
                    fikl.setCompoundDrawables(null, bottomCameraOpen,null,null)
                    val fikl2= mBinding.tvCamera
                    fikl2.setCompoundDrawables(null, cameraOpen,null,null)
                }
            }
            mBinding.tvMic -> { //mute/unmute
                isMuteMic = !isMuteMic
                mITRTCAVCall.setMicMute(isMuteMic)
                val fikl= mBinding.tvMic
                fikl.setCompoundDrawables(null, if (isMuteMic) micClose else micOpen,null,null)
                showToast(getString(if (isMuteMic) R.string.open_silent else R.string.close_silent))
            }
            mBinding.tvSpeaker -> { //speaker (hands free)
                isSpeaker = !isSpeaker
                mITRTCAVCall.setHandsFree(isSpeaker)
                val fikl= mBinding.tvSpeaker
                fikl.setCompoundDrawables(null, if (isSpeaker) speakerOpen else speakerClose,null,null)
                showToast(getString(if (isSpeaker) R.string.use_speakers else R.string.use_handset))
            }
            mBinding.tvRecharge, mBinding.tvRecharge1 -> {//recharge
                mCommonViewModel.requestGoldQueryList(1)
            }
            mBinding.tvBeauty,mBinding.tvBeautyMatching -> {//beauty
                mBinding.meiHuBeautyControl.visibility = View.VISIBLE
            }

            mBinding.ivHangup -> {
                PublicDialog(mContext,{
                    when(it){
                        2->{
                            ShockUtil.VibrateCancle()
                            mITRTCAVCall.hangup()
                            // Only when sex is 2 is the room id posted.
                            if (myInfo.sex == 2)
                                LiveEventBus.get("Women_hangup_room").post(roomId)
                            // Same 500 ms delay before finishing as the other hang-up button.
                            Handler().postDelayed(Runnable {
                                if (!isDestroyed)
                                    finishActivity()
                            },500)
                        }
                        else->{

                        }
                    }
                }).setTitle("提示").setContent("您是否结束当前通话").show()
            }

            mBinding.tvGift -> {
                openSendGiftDialog()
            }
        }
    }

    private fun showTimeCount() {
        // Only one timer chain may run; a second call would double the tick rate.
        if (mTimeRunnable != null) return
        mTimeCount = 0
        // Anchor duration to SDK's connected monotonic timestamp when available.
        mCallStartElapsedRealtime =
            mITRTCAVCall.callConnectedElapsedRealtime.takeIf { it > 0L } ?: SystemClock.elapsedRealtime()
        mBinding?.tvTime.also { it?.text = getShowTime(mTimeCount) }
        if (mTimeRunnable == null) {
            mTimeRunnable = Runnable {
                val elapsedSec = ((SystemClock.elapsedRealtime() - mCallStartElapsedRealtime) / 1000L).toInt()
                // Keeps the shown duration from going backwards if the computed elapsed seconds
                // come out smaller than the last count.
                mTimeCount = elapsedSec.coerceAtLeast(mTimeCount)
                loge("calltime", "mTimeCount1 $mTimeCount")
                // Whole minutes only, so 125 s gives 2.
                consumeTime = mTimeCount / 60
                mBinding?.also {
                    GlobalScope.launch(Dispatchers.Main) {
                        it.tvTime.text = getShowTime(mTimeCount)
                        processCallerBillingIfDue()
                        refreshMaleCalleeBalanceIfDue()
                    }
                }
                mTimeRunnable?.apply {
                    mTimeHandler?.postDelayed(this, 1000)
                }
            }
        }
        mTimeRunnable?.apply {
            loge("calltime", "postDelayed 2 1000")
            mTimeHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * Clearing the runnable lets showTimeCount start a new chain, which resets the count to 0.
     */
    private fun stopTimeCount() {
        mTimeRunnable?.apply {
            mTimeHandler?.removeCallbacks(this)
        }
        mTimeRunnable = null
    }

    private fun processCallerBillingIfDue() {
        if (mCallEnding) return
        if (mCallType != 2) return
        if (mTimeCount < 1) return

        // Billing minutes start at the first second, so 1–60 s is minute 1 and 61–120 s is minute
        // 2; a zero count never reaches here.
        val billingMinute = (mTimeCount - 1) / 60 + 1
        val sessionId = billingSessionId()
        // The last claimed minute is reread from the tracker on every tick, so the tracker decides
        // what counts as already billed for this session, not this field.
        mLastRequestedBillingMinute =
            CallBillingSessionTracker.getLastClaimedBillingMinute(sessionId)
        if (billingMinute <= mLastRequestedBillingMinute) return
        // Connection state 2 means connected.
        val ready = !mITRTCAVCall.isLocalConnectionUnavailable &&
                mITRTCAVCall.callConnectionState == 2
        // When not connected the minute is only remembered, and nothing is sent; a later tick
        // retries because the current minute still exceeds the last claimed one.
        if (!ready) {
            mPendingBillingMinute = billingMinute
            return
        }
        // Every unclaimed minute up to the current one is tried in turn, so minutes skipped while
        // not connected are sent once it is ready again; a minute is sent only when
        // claimBillingMinute returns true.
        for (minute in (mLastRequestedBillingMinute + 1)..billingMinute) {
            if (CallBillingSessionTracker.claimBillingMinute(sessionId, minute)) {
                sendBillingMinute(minute)
            }
        }
        mPendingBillingMinute = 0
    }

    /**
     * Male callee: refreshes the gold balance once per elapsed minute, starting after the first 10 seconds.
     */
    private fun refreshMaleCalleeBalanceIfDue() {
        if (mCallEnding) return
        if (mCallType != 1) return
        if (myInfo.sex != 1) return
        if (mTimeCount < 10) return
        if (mITRTCAVCall.isLocalConnectionUnavailable) return
        if (mITRTCAVCall.callConnectionState != 2) return
        if (SystemClock.elapsedRealtime() < mMaleCalleeBalanceRefreshNotBeforeElapsed) return

        // Refresh minutes are offset by 10 seconds: 10–69 s is refresh minute 1 and 70 s starts
        // minute 2.
        val elapsedMinuteForRefresh = (mTimeCount - 10) / 60 + 1
        if (elapsedMinuteForRefresh <= mLastMaleCalleeBalanceRefreshMinute) return
        mLastMaleCalleeBalanceRefreshMinute = elapsedMinuteForRefresh

        runOnUiThread {
            // The call may end or the screen close between scheduling and running, so the state is
            // checked again before requesting the balance.
            if (mCallEnding || isFinishing || isDestroyed) return@runOnUiThread
            mCommonViewModel.requestCheckBalanceGold(false)
        }
    }

    private fun prepareMaleCalleeBalanceRefreshAfterReconnect() {
        if (mCallType != 1) return
        if (myInfo.sex != 1) return

        // Lowers the last refresh minute below the current call minute so it refreshes again after
        // reconnecting; at 125 s the minute is 3, so the stored value becomes at most 2.
        val lastConnectedMinute = if (mTimeCount > 0) (mTimeCount - 1) / 60 + 1 else 0
        if (lastConnectedMinute > 0) {
            mLastMaleCalleeBalanceRefreshMinute =
                min(mLastMaleCalleeBalanceRefreshMinute, lastConnectedMinute - 1)
        }

        // Balance refreshes are held back until 3 seconds after this call.
        val requestDelayElapsed = SystemClock.elapsedRealtime() + 3000L
        mMaleCalleeBalanceRefreshNotBeforeElapsed = requestDelayElapsed
    }

}
