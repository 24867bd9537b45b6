package com.lanvozo.message.ui.call

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.viewmodel.CommonViewModel
import com.lanvozo.common.widget.dialog.GiftBottomEqualDialog
import com.lanvozo.common.widget.dialog.InviteGiftBottomDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.message.R
import com.lanvozo.message.bean.CallBillingSyncMessage
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.google.gson.Gson
import com.tencent.liteav.demo.beauty.view.AVCallBeautyPanelDialog
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudDef

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {
    private var micOpen: Drawable? = null
    private var micClose: Drawable? = null
    private var bottomCameraOpen: Drawable? = null
    private var bottomCameraClose: Drawable? = null
    private var cameraOpen: Drawable? = null
    private var cameraClose: Drawable? = null
    private var speakerOpen: Drawable? = null
    private var speakerClose: Drawable? = null
    private val getCpBean = GetCpBean()
    private var mediaPlayer: MediaPlayer? = null
    private var chatJsonBean: ChatJsonBean? = ChatJsonBean()
    private var gson: Gson? = Gson()
    private var tCallType = 4
    private var callCount = 0
    private var consumeTime = 0
    private var mLastRequestedBillingMinute = 0
    private var mBillingSyncSequence = 0
    private var mLastReceivedBillingSyncSequence = 0
    private var endMinute = 0
    private var mTimeCount = 0
    private var mTimeHandlerThread: HandlerThread? = null
    private var mTimeHandler: Handler? = null
    private var mTimeRunnable: Runnable? = null
    private var isPay = false
    private var userBeanBalance: String? = ""
    private var otherPrice: String? = ""
    private var mIsPreferential = false
    private var mCallSweetDiscount = 0
    private var usedSweetCard = false
    private var mCallSweetCard = 0
    private var myVideoView: TXCloudVideoView? = null
    private var myGiftNumber = 0
    private var cardCount = 0
    private var myGiftBean: GiftBean? = null
    private val mViewModel by viewModels<TRTCVideoCallViewModel>()
    private val mCommonViewModel by viewModels<CommonViewModel>()
    /**
     * Lazy because mBillingUiListener is declared further down; an eager initializer would run
     * first and pass a listener that is still null.
     */
    private val mBillingCoordinator by lazy { CallBillingCoordinator(mBillingUiListener) }
    private var mOppositeUserModel: UserModel? = null
    private var noHaveMinute = false
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    private var giftBottomDialog: GiftBottomEqualDialog? = null
    private var subPayParams: SubPayParams? = null
    private var roomId = 0
    private var mCallType = 0
    private var mBillingFeeUserId = 0
    private val mCallUserModelMap = mutableMapOf<String, UserModel>()
    /**
     * Class name plus this instance's identity hash, so each activity instance uses its own owner
     * key.
     */
    private val mCallForegroundServiceOwnerId = "${javaClass.name}:${System.identityHashCode(this)}"
    private val mBillingCallCountByMinute = mutableMapOf<Int, Int>()
    private var mPendingBillingMinute = 0
    private var boundInviteId = ""
    private var mPendingRechargeSyncMessage: CallBillingSyncMessage? = null
    private var mCallDisplayName = ""
    private var mCallDisplayCity = ""
    private var mCallDisplayAge = 0
    private var isSpeaker = true
    private var isMuteMic = false
    private var isFrontCamera = true
    private var isCloseCamera = false
    private var mSelfModel: UserModel? = null
    internal var mITRTCAVCall: ITRTCAVCall? = null
    private var needRefreshBalanceOnResume = false
    private var mCallEnding = false
    private var mBlockedCallStartResult = 0
    private var isRemoteUserEnterRoom = 0
    private var mConnectionState = 0
    /**
     * No locking: it must be first touched and later read on one thread, and it reads mBinding, so
     * it must not be touched before the binding exists.
     */
    private val mConnectionPrompt by lazy(LazyThreadSafetyMode.NONE) {
        TRTCAVVideoViewCallPrompt.attachTo(this@TRTCVideoCallActivity.mBinding)
    }
    private var mCallForegroundServiceStarted = false
    private var mCallStartElapsedRealtime = 0L
    /**
     * Volatile so a write on one thread is seen by reads on another without locking.
     */
    @Volatile
    private var mMaleCalleeBalanceRefreshNotBeforeElapsed = 0L
    private var mLastMaleCalleeBalanceRefreshMinute = 0
    private var mShowingOutgoingPreview = false
    private var mRestoringActiveCall = false
    private var mCallUiStarted = false
    private var inviteGiftNumber = 0
    private var inviteGiftBean: GiftBean? = null
    private var inviteSendGiftMessageInfo: MessageInfo? = null
    private var inviteGiftBottomDialog: InviteGiftBottomDialog? = null
    private var giftBlacklistCheckInFlight = false
    private var mVideoPlayer: NativeVideoPlayer? = null
    private var mLastBillingSyncMessage: CallBillingSyncMessage? = null
    private var sweetCardEndSecond = 0

    private var mLayoutBeautyPanel: AVCallBeautyPanelDialog? = null
    private val mBillingUiListener = object : BillingUiListener {
        override fun onBalanceUpdated(balance: Int, changedAt: Long, showGlow: Boolean) {
            // Timestamped updates older than the balance on screen are dropped, while a changedAt
            // of zero or less always applies; mSelfModel still takes every balance either way.
            if (changedAt <= 0L || changedAt >= mBinding.glUserBalance.changedAt) {
                mBinding.glUserBalance.updateBalance(balance, changedAt, showGlow)
            }
            mSelfModel?.balance = balance.toString()
        }

        override fun onBillingPreviewUpdated(
            remainSeconds: Int,
            afterRecharge: Boolean,
            showGlow: Boolean
        ) {
            // After a recharge the minute text is driven with Int.MAX_VALUE, otherwise with 0.
            updateBillingMinuteText(if (afterRecharge) Int.MAX_VALUE else 0, showGlow)
        }

        override fun onConnectionStateUpdated(state: Int) {
            // For a male caller profile the state is not stored and neither the bad-connection
            // flag nor the automatic hang-up applies.
            if (isMaleCallerProfile()) {
                return
            }
            mConnectionState = state
            mBinding.micTrtcVideoViewContainer.setConnectionState(state)
            if (state == CallBillingCoordinator.CONNECTION_STATE_BAD_DINGBIAO) {
                AppManager.setBadDB(true)
            }
            val activity = this@TRTCVideoCallActivity
            if (state == CallBillingCoordinator.CONNECTION_STATE_ENDING) {
                activity.requestFinish(
                    ChatContentUtil.getSystemLive(
                        "通话卡顿，已自动挂断。如有扣费，会尽快退回您的星币。"
                    ),
                    AppConstants.CALL_ERROR
                )
            }
        }

        override fun onIncomeUpdated(income: Int, showGlow: Boolean) {
            // Income passes -1 as changedAt, so it never carries a timestamp.
            mBinding.glMyIncome.updateBalance(income, -1L, showGlow)
        }

        override fun onBillingInterrupted() {
            // No hang-up while the call is already ending or while the gift view is on screen.
            if (isCallEnding() || mBinding.llGiftView.isVisible) return
            requestFinish(
                ChatContentUtil.getSystemLive("剩余通话星币不足，"),
                AppConstants.CALL_ERROR
            )
        }
    }

    private val mTRTCAVCallListener = object : TRTCAVCallListener {
        override fun onError(code: Int, msg: String) {
            // When routeCallStatus returns true for the abandoned status, the activity is left
            // open here.
            if (mBillingCoordinator.routeCallStatus(CallBillingCoordinator.STATUS_ABANDONED)) {
                return
            }
            // The finish runs inside the callback, so the camera is stopped first.
            stopCameraBeforeFinish { requestFinish(msg, AppConstants.CALL_ERROR, true) }
        }

        override fun onUserEnter(userId: String) {
            // With a null mSelfModel the Kotlin nullable equals is false, so every user is treated
            // as the remote side.
            if (mSelfModel?.userId.equals(userId)) {
                return
            }
            cancelReject()
            mBillingCoordinator.routeCallStatus(CallBillingCoordinator.STATUS_CONNECTED)
            mBinding.llCallView.isVisible = false
            // Recomputed on every remote entry, not only the first.
            mIsPreferential = checkPreferential()
            // A counter, not a flag: it grows by one for each remote entry.
            isRemoteUserEnterRoom++
        }

        override fun onUserLeave(userId: String) {
            if (mSelfModel?.userId.equals(userId)) {
                return
            }
            // Set before finishing so the balance is refreshed on the next resume.
            needRefreshBalanceOnResume = true
            if (isAnyUserIsMale()) {
                // When needNotifyUser is true, the coordinator is marked abandoned and the call
                // ends with CALL_END; otherwise it ends as CALL_TIMEOUT with no status routed.
                if (needNotifyUser()) {
                    mBillingCoordinator.routeCallStatus(CallBillingCoordinator.STATUS_ABANDONED)
                    requestFinish(
                        ChatContentUtil.getSystemLive(getString(R.string.has_accept)),
                        AppConstants.CALL_END
                    )
                } else {
                    requestFinish(
                        ChatContentUtil.getSystemLive(getString(R.string.has_refuse)),
                        AppConstants.CALL_TIMEOUT
                    )
                }
            } else {
                // isMale is compared as the string "0"; a null opposite model falls through to the
                // else message.
                if (mOppositeUserModel?.isMale.equals("0")) {
                    sendMyInfoMessageTip("“${mOppositeUserModel?.userNickName}”挂了你的电话，快去摇人")
                } else {
                    sendMyInfoMessageTip("“${mOppositeUserModel?.userNickName}”挂了你的电话，快去摇骰子")
                }
                requestFinish(
                    ChatContentUtil.getSystemLive(getString(R.string.has_end)),
                    AppConstants.CALL_END
                )
            }
        }

        override fun onUserScreenAvailable(userId: String, available: Boolean) {}

        override fun onUserVideoAvailable(userId: String, available: Boolean) {}

        override fun onUserVoiceVolume(userId: String, volume: Int) {
        }

        override fun onUserAudioAvailable(userId: String, available: Boolean) {}

        override fun onNetworkQuality(quality: TRTCCloudDef.TRTCQuality, userId: String) {}
    }
}
