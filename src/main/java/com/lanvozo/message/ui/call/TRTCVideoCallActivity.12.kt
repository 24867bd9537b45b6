package com.lanvozo.message.ui.call

import android.media.MediaPlayer
import android.os.HandlerThread
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.SizeUtils
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meihu.beauty.utils.MhDataManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.CallForegroundService
import com.tencent.liteav.model.ITRTCAVCall
import org.json.JSONObject

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {
    private lateinit var subPayParams: SubPayParams
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    private var mBlockedCallStartResult = 0
    private var mCallEnding = false
    private var mCallForegroundServiceStarted = false
    private var mCallType = 0
    private lateinit var mITRTCAVCall: ITRTCAVCall
    private lateinit var mOppositeUserModel: UserModel
    private var mTimeHandlerThread: HandlerThread? = null
    private var mVideoPlayer: NativeVideoPlayer? = null
    private var mediaPlayer: MediaPlayer? = null
    private var roomId = 0
    private var tCallType = 4
    /**
     * Unique per instance, so stopping the foreground service releases only this activity's claim
     * on it and not one held by another call screen.
     */
    private val mCallForegroundServiceOwnerId = javaClass.name + ":" + System.identityHashCode(this)
    private val mBillingUiListener = object : CallBillingCoordinator.UiListener {
        override fun onBillingSessionChanged(
            state: CallBillingCoordinator.CallSessionState,
            previous: CallBillingCoordinator.CallSessionState
        ) {
            DemoLog.d("xxlfc", "onBillingSessionChanged state=" + state.phase + "  sessionId=" + state.sessionId)
        }

        override fun onEndingFeedback(message: String, redirectToRecharge: Boolean, sessionId: String) {
            // Blank feedback shows no toast, but a recharge redirect still opens the dialog.
            if (message.isNotBlank()) {
                showToast(message)
            }
            if (redirectToRecharge) {
                showRechargeDialog()
            }
        }
    }

    /**
     * subPayParams is first set when a package is chosen here, before the order is created.
     * paySuccess reads it, so calling it before any choice throws for the uninitialized lateinit.
     */
    private fun showRechargeDialog(bean: List<GoldSetMealItemBean?>?) {
        rechargeBeanBottomDialog = RechargeBeanBottomDialog(mContext, bean,
            { it, payType ->
                subPayParams = SubPayParams(loginInfo.userId, it.price, 1, "", payType)
                mCommonViewModel.requestWalletCreateOrder(it.id, payType)
            }, { })
        mCommonViewModel.requestCheckBalanceGold()
        rechargeBeanBottomDialog?.show()
    }

    /**
     * Scales r1 from nothing to full size about its centre over 400 ms. Nothing happens when the
     * binding is gone.
     */
    internal fun r1Animation() {
        val bind = mBinding ?: return
        val scaleAnimation = ScaleAnimation(
            0f, 1f,
            0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 400
        scaleAnimation.repeatCount = 0
        scaleAnimation.repeatMode = Animation.RESTART
        scaleAnimation.setAnimationListener(R1AnimationListener(bind, this))
        bind.r1.visibility = View.VISIBLE
        bind.r1.startAnimation(scaleAnimation)
    }

    internal fun r2Animation() {
        val bind = mBinding ?: return
        val scaleAnimation = ScaleAnimation(
            0f, 1f,
            0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 400
        scaleAnimation.repeatCount = 0
        scaleAnimation.repeatMode = Animation.RESTART
        scaleAnimation.setAnimationListener(R2AnimationListener(bind, this))
        bind.r2.visibility = View.VISIBLE
        bind.r2.startAnimation(scaleAnimation)
    }

    internal fun r3Animation() {
        val bind = mBinding ?: return
        val scaleAnimation = ScaleAnimation(
            0f, 1f,
            0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 400
        scaleAnimation.repeatCount = 0
        scaleAnimation.repeatMode = Animation.RESTART
        scaleAnimation.setAnimationListener(R3AnimationListener(bind, this))
        bind.r3.visibility = View.VISIBLE
        bind.r3.startAnimation(scaleAnimation)
    }

    /**
     * The other head scales in first. Then my head slides 100 dp left, the other head rises 50 dp
     * and the matching view scales in, each over 400 ms. fillAfter keeps the heads at their moved
     * positions.
     */
    internal fun otherAnimation() {
        val bind = mBinding ?: return
        val scaleAnimation = ScaleAnimation(
            0f, 1f,
            0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 400
        scaleAnimation.repeatCount = 0
        scaleAnimation.repeatMode = Animation.RESTART
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                val translateAnimation1 = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    -SizeUtils.dp2px(mContext, 100f).toFloat(),
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f
                )
                translateAnimation1.duration = 400
                translateAnimation1.fillAfter = true
                translateAnimation1.repeatCount = 0
                translateAnimation1.repeatMode = Animation.RESTART
                val translateAnimation2 = TranslateAnimation(
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    0f,
                    Animation.ABSOLUTE,
                    -SizeUtils.dp2px(mContext, 50f).toFloat()
                )
                translateAnimation2.duration = 400
                translateAnimation2.fillAfter = true
                translateAnimation2.repeatCount = 0
                translateAnimation2.repeatMode = Animation.RESTART
                val scaleAnimation = ScaleAnimation(
                    0f, 1f,
                    0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                scaleAnimation.duration = 400
                scaleAnimation.repeatCount = 0
                scaleAnimation.repeatMode = Animation.RESTART
                // The end listener is tied to the other head's upward slide, the second stage.
                translateAnimation2.setAnimationListener(
                    OtherAnimationEndListener(
                        bind,
                        this@TRTCVideoCallActivity
                    )
                )
                bind.ivOtherHead.startAnimation(translateAnimation2)
                bind.ivMyHead.startAnimation(translateAnimation1)
                bind.ivMatching.startAnimation(scaleAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        bind.ivOtherHead.visibility = View.VISIBLE
        bind.ivOtherHead.startAnimation(scaleAnimation)
    }

    private var isPay = false
    /**
     * Marks the payment, reports the recharge with both users and the order fields, then refreshes
     * the gold balance.
     */
    private fun paySuccess() {
        isPay = true

        val obj = JSONObject()
        obj.put("callType", "Video")
        obj.put("userID", myInfo.userId)
        obj.put("userName", myInfo.nickName)
        obj.put("lvMember", myInfo.lvMember)
        obj.put("CallUserName", mOppositeUserModel.userName)
        obj.put("CallUserID", mOppositeUserModel.userId)
        obj.put("Amt", subPayParams.amt)
        obj.put("BuyType", subPayParams.buyType)
        obj.put("MerchantOrderNo", subPayParams.merchantOrderNo)
        obj.put("PayType", subPayParams.payType)
        //通话充值
        com.lanvozo.common.utils.StatisticsUtil.uploadCLickCounts("通话充值", obj)
        com.lanvozo.common.utils.StatisticsUtil.uploadCLickDetail(obj)
        mCommonViewModel.requestCheckBalanceGold()
    }

    override fun finish() {
        DemoLog.d("xxlfc", "finish")
        // 通话未成功建立（mBlockedCallStartResult 为 1 或 2）时不结束计费、不挂断、不退出 IM 房间
        val neverStarted = mBlockedCallStartResult == 1 || mBlockedCallStartResult == 2

        if (!neverStarted) {
            // Only the coordinator's current session is stopped, and nothing is stopped when its
            // id is blank.
            mBillingCoordinator.currentState().sessionId.takeIf { it.isNotBlank() }?.let { s ->
                mBillingCoordinator.stopForCall(s)
            }
        }
        mCallEnding = true

        // The flag is cleared before stopping, so a second finish() does not stop the service
        // again.
        if (mCallForegroundServiceStarted) {
            mCallForegroundServiceStarted = false
            CallForegroundService.stop(this, mCallForegroundServiceOwnerId)
        }
        stopTimeCount()
        mConnectionPrompt.release()
        try {
            Constants.setCurrentAVCallUserID("")
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (ex: Exception) {
            ex.printStackTrace()
            DemoLog.d("xxlfc", "finish Exception:$ex")
            super.finish()
            return
        }

        try {
            // Result 2 leaves the camera open. Result 1 closes it even though the call never
            // started.
            if (!neverStarted || mBlockedCallStartResult == 1) {
                mITRTCAVCall.closeCamera()
            }
            if (!neverStarted) {
                mITRTCAVCall.hangup()
            }
            mITRTCAVCall.removeListener(mTRTCAVCallListener)
            // The call object is destroyed, and the meeting room exit is posted with roomId, only
            // for this exact combination of sex, tCallType and mCallType.
            if (!neverStarted && myInfo.sex == 1 && tCallType == 2 && mCallType == 1) {
                mITRTCAVCall.destroy()
                LiveEventBus.get("MAN_MEETING_EXITROOM").post(roomId)
            }
        } catch (ex: Exception) {
            // An exception from hangup or removal is printed and cleanup carries on with the next
            // block. The inner catch runs only if printing itself throws.
            try {
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
                DemoLog.d("xxlfc", "finish Exception:$ex")
                super.finish()
                return
            }
        }

        try {
            mTimeHandlerThread?.quit()
            mVideoPlayer?.release()
            mVideoPlayer = null
            // 结束通话时刷新全局余额
            LiveEventBus.get("refreshBalance").post(null)
            //关闭 IM 房间（异常路径下同样不发布）
            if (!neverStarted) {
                LiveEventBus.get("exitIMRoom").post(roomId)
            }
            // The beauty data manager is not released when the result is 2.
            if (mBlockedCallStartResult != 2) {
                MhDataManager.getInstance().release()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            DemoLog.d("xxlfc", "finish Exception:$ex")
        }
        super.finish()
    }

    override fun onDestroy() {
        // Detaching stops the billing coordinator from calling back into a destroyed activity.
        mBillingCoordinator.detach(mBillingUiListener)
        stopTimeCount()
        // onDestroy can run before mITRTCAVCall is assigned, and reading an uninitialized lateinit
        // property throws.
        if (::mITRTCAVCall.isInitialized)  mITRTCAVCall.removeListener(mTRTCAVCallListener)
        // quitSafely lets messages that are already due finish. finish() uses quit, which drops
        // every pending message.
        mTimeHandlerThread?.quitSafely()
        DemoLog.d("xxlfc", "onDestroy")
        try {
            // 清空快速约会匹配到的用户 ID
            if (tCallType == 1 || tCallType == 2) {
                NetWorkConstants.setQuickDating_WINNER_Id(0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            DemoLog.d("xxlfc", "onDestroy Exception:$ex")
        }
        super.onDestroy()
    }
}
