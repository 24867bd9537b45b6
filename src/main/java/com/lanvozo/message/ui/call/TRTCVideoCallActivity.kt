/*
 * Runs the one-to-one video call screen for three cases: answering an incoming call, placing an
 * outgoing call (with a quick-match variant), and reopening a call that is still connected.
 * initData reads the intent and opens the local camera, then either accepts, dials or restores the
 * remote user, and registers the payment and gift events. SDK callbacks in mTRTCAVCallListener
 * drive the move from the outgoing preview to the calling view in showCallingView, which starts
 * the billing coordinator and the per-second timer. Billing results, balance, gift and payment
 * replies come back through LiveData observers and are handled by the companion and private
 * handlers. Clean-up is split between finish, which ends billing, stops the camera and the call,
 * and onDestroy, which detaches listeners. mCallType 1 is the answering side; billing minutes are
 * sent only when it is 2.
 */
package com.lanvozo.message.ui.call

import android.app.NotificationManager
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import coil.load
import coil.transform.BlurTransformation
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.CpBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.LoadingInfo
import com.lanvozo.common.bean.NewGiveGiftBean
import com.lanvozo.common.bean.Result
import com.lanvozo.common.bean.ResultWithRequestBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.helper.inviteGift.CustomInviteGiftMessage
import com.lanvozo.common.helper.noAwardGift.CustomNoAwardGiftMessage
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.Constents
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.DialogUitl
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.utils.IMTipSender
import com.lanvozo.common.utils.MessageCustomUtils
import com.lanvozo.common.utils.ShockUtil
import com.lanvozo.common.utils.SizeUtils
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.utils.alipayPay
import com.lanvozo.common.utils.getName
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.loge
import com.lanvozo.common.utils.showMoney
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.common.utils.wxPay
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.GiftBottomEqualDialog
import com.lanvozo.common.widget.dialog.GiveGiftPlayDialog
import com.lanvozo.common.widget.dialog.InviteGiftBottomDialog
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.common.widget.dialog.PublicDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.common.widget.dialog.VipGiftTipDialog
import com.lanvozo.common.widget.giftPlayer.AlphaMode
import com.lanvozo.message.R
import com.lanvozo.message.bean.AVFitBean
import com.lanvozo.message.bean.CallBillingSyncMessage
import com.lanvozo.message.bean.CallHeartBeatBean
import com.lanvozo.message.bean.CallSendMessageBean
import com.lanvozo.message.bean.InviteGiftBean
import com.lanvozo.message.bean.RefuseInviteGiftBean
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.lanvozo.message.viewModel.MessageViewModel
import com.meihu.beauty.utils.MhDataManager
import com.tencent.liteav.demo.beauty.model.BeautyInfo
import com.tencent.liteav.demo.beauty.utils.BeautyUtils
import com.tencent.liteav.demo.beauty.utils.ResourceUtils
import com.tencent.liteav.demo.beauty.view.AVCallBeautyPanelDialog
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.CallBillingSessionTracker
import com.tencent.liteav.model.CallForegroundService
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallImpl
import com.tencent.liteav.model.TRTCAVCallListener
import com.tencent.liteav.ui.CallConnectionPrompt
import com.tencent.liteav.ui.videolayout.TRTCVideoLayout
import com.tencent.liteav.ui.videolayout.TRTCVideoLayoutManager
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker
import com.tencent.qcloud.tim.uikit.utils.LgU
import com.tencent.qcloud.tuikit.TUICommonDefine
import com.tencent.rtmp.ui.TXCloudVideoView
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.Random
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 1v1视频通话
 * 1v1 video call
 */
@Route(path = "/message/TRTCVideoCallActivity")
class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    /**
     * Set to 1 by dealOnUserEnter. The connected-state callback only opens the calling view when
     * this is 1, so the calling view waits for both the remote room entry and a connected link, in
     * either order.
     */
    private var isRemoteUserEnterRoom = 0
    /**
     * Guards showCallingView so the calling layout, billing session and timer start only once. It
     * also gates the user-info block in bindCallUserInfo and stops a late chat-video download from
     * starting playback.
     */
    private var mCallUiStarted = false
    /**
     * Highest billing minute held back while the link was down. It is set by
     * processCallerBillingIfDue and deferBillingForReconnect, and cleared after a send loop or on
     * reconnect timeout.
     */
    private var mPendingBillingMinute = 0
    /**
     * Last connection state reported by the SDK (1 connecting, 2 connected, 3 local drop, 4 remote
     * drop, 5 reconnect timeout). It is kept so the next callback can tell a recovery from a first
     * connect.
     */
    private var mConnectionState = 0
    lateinit var mITRTCAVCall: ITRTCAVCall

    /**
     * Free call cards left. It starts from the "cardCount" extra, drops by one on each successful
     * heartbeat, and is overwritten by the billing coordinator's state once that is attached.
     */
    var cardCount: Int = 0
    /**
     * True while a low-balance countdown is running; endMinute then holds the call second at which
     * the balance runs out.
     */
    var noHaveMinute: Boolean = false

    /**
     * Holds a call second rather than a minute count. For example, 300 means the countdown ends
     * when mTimeCount reaches 300. It is 0 when no countdown is active.
     */
    var endMinute: Int = 0
    /**
     * Id of the paying user, as reported by the last heartbeat or by the coordinator.
     */
    var mBillingFeeUserId = 0
    private var usedSweetCard = false
    /**
     * Call second at which the payer's sweet-card minutes run out. For example, 5 card minutes at
     * consumeTime 2 gives (5 + 2) * 60 = 420. It is 0 when the payer used no card.
     */
    var sweetCardEndSecond = 0
    /**
     * 拨号中或者接听的用户的信息
     */
    lateinit var mOppositeUserModel: UserModel

    /**
     * Users in the call, keyed by user id. The reject, no-response and line-busy callbacks act
     * only on ids present here, and the profile callback in dealOnUserEnter only updates entries
     * still here.
     */
    val mCallUserModelMap = mutableMapOf<String, UserModel>()
    /**
     * Created on first use; finish releases it.
     */
    private val mConnectionPrompt: CallConnectionPrompt by lazy { CallConnectionPrompt(this) }
    /**
     * Starts on the loudspeaker. Both ivRight and tvSpeaker flip this same flag, so their icons
     * stay in step.
     */
    private var isSpeaker = true
    //摄像头是否切换
    private var isFrontCamera = true

    /**
     * Balance string from the last successful balance reply, handed to the gift dialog when it
     * opens. It is null until the first reply arrives.
     */
    private var userBeanBalance: String? = null
    /**
     * Per-minute price from the "price" extra; a missing or blank value becomes "0.0".
     */
    private var otherPrice = "0.0"

    /**
     * Intimacy value shared with other screens through the "messageGetCp" event. showCallingView
     * fills in sender and receiver. openSendGiftDialog requires cp of at least 50 before opening
     * the invite-gift dialog.
     */
    private val getCpBean: GetCpBean = GetCpBean()
    private val gson = Gson()
    /**
     * Extra payload sent with IM messages; its cp field is refreshed from getCpBean before each
     * send.
     */
    private var chatJsonBean = ChatJsonBean()

    /**
     * Set when a balance refresh was asked for while the screen was stopped, or when a balance
     * reply failed; onResume then repeats the request once.
     */
    private var needRefreshBalanceOnResume: Boolean = false

    private val mViewModel by viewModel<MessageViewModel>()
    val mCommonViewModel by viewModel<CommonViewModel>()
    /**
     * Owns the billing session once showCallingView starts it. While it reports a session id, the
     * timer's local billing path is skipped.
     */
    private val mBillingCoordinator by inject<CallBillingCoordinator>()

    /**
     * Room type from the "CALL_ROOM_TYPE" extra, default 4. It is sent with room-creation and fee
     * requests, and it selects which video checks run and whether onDestroy clears the
     * quick-dating id.
     */
    var tCallType: Int = 4

    /**
     * 1 means this side answers an invite through accept; any other value dials out.
     * processCallerBillingIfDue bills only when this is 2.
     */
    var mCallType: Int = 0
    /**
     * These eight icons are loaded in initView and given explicit bounds, because
     * setCompoundDrawables draws a drawable at its own bounds.
     */
    private lateinit var cameraOpen: Drawable
    private lateinit var cameraClose: Drawable
    private lateinit var bottomCameraOpen: Drawable
    private lateinit var bottomCameraClose: Drawable
    private lateinit var micOpen: Drawable
    private lateinit var micClose: Drawable
    private lateinit var speakerOpen: Drawable
    private lateinit var speakerClose: Drawable
    /**
     * Plays the peer's downloaded chat video, muted and center-cropped, in tXCloudVideoView until
     * the call connects. finish releases it.
     */
    private var mVideoPlayer: NativeVideoPlayer? = null

    /**
     * Video view of the local layout. The camera renders here once the outgoing preview is gone.
     */
    private lateinit var myVideoView: TXCloudVideoView

    /**
     * Shared by both camera buttons, the outgoing preview and the calling view, so all of them
     * agree on whether the camera is off.
     */
    private var isCloseCamera = false

    /**
     * Room id taken from the SDK after dialing and again in showCallingView. It appears in room
     * and fee requests, the billing session id, sync messages and the exit events posted from
     * finish.
     */
    var roomId = 0
    private var mCallSweetCard = 0
    private var mCallSweetDiscount = 0
    /**
     * True when the SDK already reports a connected call as this screen opens. In that case the
     * screen skips accept and call, skips the room-time request and gift re-sends, and just
     * rebinds the remote user.
     */
    private var mRestoringActiveCall = false
    /**
     * 0 normally. 1 means the invite could no longer be accepted or the dial found a pending
     * incoming call; 2 means a call is already in progress. finish uses 1 or 2 to skip ending
     * billing and hanging up.
     */
    private var mBlockedCallStartResult = 0

    /**
     * Chooses the preferential server endpoints for room creation and per-minute billing.
     */
    private var mIsPreferential = false

    /**
     * 当前登录用户自己的信息
     */
    private lateinit var mSelfModel: UserModel

    /**
     * Handler on its own thread that runs the once-per-second call timer, so the timer does not
     * depend on the main looper.
     */
    private var mTimeHandler: Handler? = null
    private var mTimeHandlerThread: HandlerThread? = null
    /**
     * Invite id from the "CallInviteId" extra, falling back to the SDK's current call id when
     * blank; accept uses it.
     */
    private var boundInviteId = ""
    /**
     * Looping ringback tone while dialing out. It is stopped and released by showCallingView or
     * finish.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Owner id unique to this activity instance, so stopping the foreground service from here only
     * drops this screen's claim on it.
     */
    private val mCallForegroundServiceOwnerId: String = TRTCVideoCallActivity::class.java.name + ":" + System.identityHashCode(this)
    private var mCallForegroundServiceStarted = false
    /**
     * Whole minutes of call time, mTimeCount / 60. For example, 125 s gives 2. The countdown and
     * sweet-card ends are offset by it.
     */
    private var consumeTime = 0
    private lateinit var mLayoutBeautyPanel: AVCallBeautyPanelDialog
    /**
     * Gift-invite message whose customInt is set to 1 when the refuse-gift order succeeds; cleared
     * when a pre-gift order is created or passed.
     */
    private var inviteSendGiftMessageInfo: MessageInfo? = null
    lateinit var inviteGiftBean: GiftBean
    var inviteGiftNumber: Int = 0
    private lateinit var myGiftBean: GiftBean
    private var myGiftNumber: Int = 0
    var giftBottomDialog: GiftBottomEqualDialog? = null
    private var mCallDisplayName = ""
    private var mCallDisplayCity = ""
    private var mCallDisplayAge = 0
    /**
     * Filled by showRechargeDialog before the wallet order request. handleSubPayOrderResult then
     * adds the merchant order number, and handlePayResult and paySuccess read it.
     */
    lateinit var subPayParams: SubPayParams
    /**
     * Set by paySuccess so that the next successful balance reply also confirms the recharge with
     * the billing coordinator.
     */
    private var isPay = false
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    private var inviteGiftBottomDialog: InviteGiftBottomDialog? = null

    /**
     * True while the local camera renders into outgoingPreviewView. The camera button and
     * showCallingView use it to pick the view the camera should render into.
     */
    private var mShowingOutgoingPreview = false
    /**
     * Never decreases: each tick takes the larger of the new elapsed time and the old value.
     */
    var mTimeCount = 0 //call duration in seconds
    /**
     * Last billing minute claimed for this session. It is re-read from CallBillingSessionTracker
     * before every billing pass, so a new activity on the same call continues from the claimed
     * minute.
     */
    private var mLastRequestedBillingMinute = 0
    /**
     * Set at the start of finish; both per-tick billing checks stop once it is true.
     */
    private var mCallEnding = false
    // Monotonic start time used to derive the call duration.
    private var mCallStartElapsedRealtime = 0L
    /**
     * Last minute-slot in which the male callee's balance was refreshed; each slot refreshes at
     * most once.
     */
    private var mLastMaleCalleeBalanceRefreshMinute = 0

    @Volatile
    private var mMaleCalleeBalanceRefreshNotBeforeElapsed = 0L

    private var isMuteMic = false //if you silence the microphone
    private var mTimeRunnable: Runnable? = null
    /**
     * Counter handed out to each newly billed minute; together with mBillingCallCountByMinute it
     * keeps a re-sent minute at its first number.
     */
    private var callCount = 0
    /**
     * Last countdown sync message sent; an identical one is not sent again.
     */
    private var mLastBillingSyncMessage: CallBillingSyncMessage? = null
    private var mPendingRechargeSyncMessage: CallBillingSyncMessage? = null
    /**
     * Incremented for each new countdown sync message, so messages carry increasing sequence
     * numbers.
     */
    private var mBillingSyncSequence = 0
    private var mLastReceivedBillingSyncSequence = 0
    /**
     * Maps a billing minute to the call count first used for it. For example, if minutes 1 and 2
     * got 1 and 2, minute 3 gets 3, and any resend of minute 3 reuses 3.
     */
    private val mBillingCallCountByMinute = mutableMapOf<Int, Int>()
    /**
     * Allows only one blacklist check at a time; taps during a check only show a toast.
     */
    private var giftBlacklistCheckInFlight = false

    /**
     * Receives the coordinator's state after attach in showCallingView and mirrors it into the
     * activity's billing fields. After that, these values replace whatever the heartbeat observers
     * wrote.
     */
    private val mBillingUiListener = object : CallBillingCoordinator.UiListener {
        override fun onBillingStateChanged(state: CallBillingCoordinator.UiState) {
            cardCount = state.cardCount
            noHaveMinute = state.noHaveMinute
            endMinute = state.endCallSecond
            mBillingFeeUserId = state.feeUserId
            usedSweetCard = state.usedSweetCard
            sweetCardEndSecond = state.sweetCardEndSecond
        }

        // Requests the balance right away while the screen is at least started. Otherwise the
        // request is left to onResume through needRefreshBalanceOnResume.
        override fun onBalanceRefreshRequested() {
            if (!isFinishing && !isDestroyed) {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    needRefreshBalanceOnResume = false
                    mCommonViewModel.requestCheckBalanceGold(false)
                } else {
                    needRefreshBalanceOnResume = true
                }
            }
        }

        // Unlike the balance refresh, a cp change that arrives while the screen is not started is
        // dropped, not deferred.
        override fun onCpChanged(cp: Double) {
            if (!isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                getCpBean.cp = cp
                LiveEventBus.get("messageGetCp", GetCpBean::class.java).post(getCpBean)
            }
        }

        // checkVideoNormal reads mOppositeUserModel, so the check is skipped until that lateinit
        // field is set.
        override fun onVideoCheckSucceeded() {
            if (!isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && this@TRTCVideoCallActivity::mOppositeUserModel.isInitialized) {
                checkVideoNormal()
            }
        }

        // Picks the toast by reason. A failed check uses the server's message when it is not
        // blank. For low balance, a user with sex 2 is told the other side ran out. finishActivity
        // then leads into finish, which stops the session and hangs up.
        override fun onBillingTerminated(reason: CallBillingCoordinator.TerminationReason, message: String?) {
            if (!isFinishing && !isDestroyed) {
                val content = when (reason) {
                    CallBillingCoordinator.TerminationReason.NETWORK_ERROR -> "网络异常，通话已结束"
                    CallBillingCoordinator.TerminationReason.CHECK_FAILED -> message?.takeIf { it.isNotBlank() } ?: "金币不足，已自动挂断"
                    CallBillingCoordinator.TerminationReason.INSUFFICIENT_BALANCE -> if (myInfo.sex == 2) "对方金币不足，已自动挂断" else "金币不足，已自动挂断"
                }
                showToast(content)
                finishActivity()
            }
        }
    }

    /**
     * SDK callbacks for the call. Most wrap their UI work in runOnUiThread, because the layout and
     * toast calls need the main thread.
     */
    private val mTRTCAVCallListener = object : TRTCAVCallListener {
        // Only failure matters here; a failed room entry shows the error code and closes the
        // screen.
        override fun onEnterRoomResult(success: Boolean, errorCode: Int) {
            if (!success) {
                runOnUiThread { showToast("连接失败[$errorCode]");finishActivity(); }
            }
        }
        // The field is updated before the UI post, so prevState holds the state just before this
        // callback. Two quick callbacks still compare in order.
        override fun onCallConnectionStateChanged(state: Int, userId: String?) {
            val prevState = mConnectionState
            mConnectionState = state
            runOnUiThread {
                when (state) {
                    // 连接中
                    1 -> mConnectionPrompt.show("正在连接…")
                    // 已连接
                    2 -> {
                        // Handles the remote user entering before the link reported connected. In
                        // that order dealOnUserEnter skipped showCallingView, so it happens here.
                        if (!mCallUiStarted && isRemoteUserEnterRoom == 1) {
                            showCallingView()
                        }
                        mConnectionPrompt.hide()
                        // 断网重连成功后准备重新查余额
                        if (prevState == 3 || prevState == 4) {
                            // Reconnecting from a local (3) or remote (4) drop lets the current
                            // minute's balance refresh run again, after a 3 s delay.
                            prepareMaleCalleeBalanceRefreshAfterReconnect()
                        }
                        when (prevState) {
                            3 -> mConnectionPrompt.showToast("网络已恢复")
                            4 -> mConnectionPrompt.showToast("对方网络已恢复")
                        }
                    }
                    // 重连超时
                    5 -> {
                        // After a reconnect timeout no held-back billing minute is kept; the toast
                        // text depends on whether the drop was local (3) or remote.
                        mPendingBillingMinute = 0
                        mConnectionPrompt.hide()
                        mConnectionPrompt.showToast(
                            if (prevState == 3)
                                "网络连接超时，通话已结束" else "对方网络异常，通话已结束"
                        )
                    }
                    // 本端断线
                    3 -> mConnectionPrompt.show("网络异常，正在重连…")
                    // 对方断线
                    4 -> mConnectionPrompt.show("对方网络异常，正在重连…")
                }
            }
        }
        override fun onError(code: Int, msg: String) {
            // Code 20007 gets the blocked-by-peer toast; any other code shows the generic send
            // error with the code and message. Both paths close the screen.
            if (code == 20007) {
                ToastUtil.show("发起通话失败，对方已经将您拉黑")
            } else {
                ToastUtil.show(getString(R.string.send_error) + "[" + code + "]:" + msg)
            }
            DemoLog.d("--xxlfc", "onError:   code $code  msg:$msg")
            finishActivity()
        }
        override fun onInvited(sponsor: String, userIdList: MutableList<String>, isFromGroup: Boolean, callType: Int) {
            DemoLog.d("--xxlfc", "onInvited:   sponsor $sponsor")
        }
        // The remote user's entry is handled by dealOnUserEnter, which also opens the calling view
        // if the link is already connected.
        override fun onUserEnter(userId: String) {
            DemoLog.d("--xxlfc", "onUserEnter:   userId $userId")
            dealOnUserEnter(userId, "2.2---onUserEnter")
        }

        override fun onUserLeave(userId: String) {
            DemoLog.d("--xxlfc", "onUserLeave:   userId $userId")
        }
        override fun onReject(userId: String) {
            DemoLog.d("--xxlfc", "onReject-- $userId")

            // Only a user still in mCallUserModelMap has its video view recycled and is named in
            // the toast; the entry is removed, so a repeated callback does nothing.
            runOnUiThread {
                if (mCallUserModelMap.contains(userId)) {
                    mBinding?.tRTCVideoLayoutManager?.recyclerCloudViewView(userId)
                    val userModel = mCallUserModelMap.remove(userId)
                    userModel?.let {
                        ToastUtil.show(it.userName + getString(R.string.reject_calls))
                    }
                }
            }
        }

        // Recycles the view if the user is known, but the low-balance toast is shown in every
        // case.
        override fun onRejectForInsufficientBalance(userId: String) {
            runOnUiThread {
                if (mCallUserModelMap.contains(userId)) {
                    mBinding?.tRTCVideoLayoutManager?.recyclerCloudViewView(userId)
                    mCallUserModelMap.remove(userId)
                }
                showToast("对方金币不足，已自动挂断")
            }
        }

        // Same pattern as onReject, with the no-response message.
        override fun onNoResp(userId: String) {
            DemoLog.d("--xxlfc", "onNoResp-- $userId")
            runOnUiThread {
                if (mCallUserModelMap.contains(userId)) {
                    mBinding?.tRTCVideoLayoutManager?.recyclerCloudViewView(userId)
                    val userModel = mCallUserModelMap.remove(userId)
                    userModel?.let {
                        ToastUtil.show(it.userName + getString(R.string.no_response))
                    }
                }
            }
        }

        override fun onLineBusy(userId: String) {
            if (mCallUserModelMap.contains(userId)) {
                mBinding?.tRTCVideoLayoutManager?.recyclerCloudViewView(userId)
                val userModel = mCallUserModelMap.remove(userId)
                userModel?.let {
                    ToastUtil.show(it.userName + getString(R.string.line_busy))
                }
            }
        }

        // Reads mOppositeUserModel for the toast, so this assumes initData already set it.
        override fun onCallingCancel() {
            ToastUtil.show(mOppositeUserModel.userName + getString(R.string.cancel_calling))
            finishActivity()
        }

        override fun onCallingTimeout() {
            ToastUtil.show(mOppositeUserModel.userName + getString(R.string.call_time_out))
            finishActivity()
        }

        override fun onCallEnd() {
            DemoLog.d("--xxlfc", "onCallEnd:   roomId ${mITRTCAVCall.getRoomId()}")
            finishActivity()
        }

        // Hangs up before finishing, so leaving the room also ends the call on the SDK side.
        override fun onExitRoom() {
            DemoLog.d("--xxlfc", "onExitRoom:   roomId ${mITRTCAVCall.getRoomId()}")
            mITRTCAVCall.hangup()
            finishActivity()
        }

        // Shows or hides the remote video in an existing layout. If the peer has no layout yet and
        // there are fewer than two views, a layout is added for the opposite user only when video
        // turns on.
        override fun onUserVideoAvailable(userId: String, isVideoAvailable: Boolean) {
            DemoLog.d("--xxlfc", "onUserVideoAvailable-- userId $userId  isVideoAvailable: $isVideoAvailable")
            val trtcVideoLayout = mBinding?.tRTCVideoLayoutManager?.findCloudViewView(userId)
            if (trtcVideoLayout != null) {
                trtcVideoLayout.setVideoAvailable(isVideoAvailable)
                if (isVideoAvailable) {
                    mITRTCAVCall.startRemoteView(userId, trtcVideoLayout.videoView)
                    DemoLog.d("--xxlfc", "onUserVideoAvailable--startRemoteView-- userId $userId")
                } else {
                    mITRTCAVCall.stopRemoteView(userId)
                    DemoLog.d("--xxlfc", "onUserVideoAvailable-- userId $userId  TRTCVideoLayout==null ")
                }
            } else {
                // 对方画面尚未加入布局时补加对方视图
                val videoCount = mBinding?.tRTCVideoLayoutManager?.getmCount() ?: 0
                if (videoCount < 2 && isVideoAvailable && userId == mOppositeUserModel.userId) {
                    addUserToManager(mOppositeUserModel, " 3--onUserVideoAvailable")?.setVideoAvailable(true)
                }
            }

           // On the male side of room type 4, losing the peer's video sends command 5.
           // onRecvCustomCmdMsg on the peer's side answers it by restarting the camera.
           if (tCallType == 4) {
                if(myInfo.sex == 1 && !isVideoAvailable){
                    sendCustomeAVMsg()
                }
            }
        }

        override fun onUserAudioAvailable(userId: String, isAudioAvailable: Boolean) {
            DemoLog.d("--xxlfc", "  onUserAudioAvailable: $userId isAudioAvailable:$isAudioAvailable")
        }

        override fun onUserVoiceVolume(volumeMap: MutableMap<String, Int>) {
            DemoLog.d("--xxlfc", "  onUserVoiceVolume: $volumeMap")
        }

        // Receives custom commands from the peer; the message bytes are not read for any command
        // handled here.
        override fun onRecvCustomCmdMsg(
            userId: String?,
            cmdID: Int,
            seq: Int,
            message: ByteArray?
        ) {

            // Command 7 is the id sendBillingSyncMessage sends with; such messages stop here.
            if (cmdID == 7) {
                return
            }

            // 女方在视频通话中收到该指令时重启摄像头
            if (cmdID == 5 && myInfo.sex == 2 && tCallType == 4) {
                restartCamera()
            }
        }

        override fun onUserNetworkQualityChanged(networkQualityList: MutableList<TUICommonDefine.NetworkQualityInfo>?) {
            // Logs each user's quality name only; call state is not changed.
            val listMsg = networkQualityList?.map { "${it.userId}  ${it.quality.name}" }
            Log.d("qcall","trtcvideocall_onUserNetworkQualityChanged  networkQualityList:$listMsg")
        }
        override fun onGroupCallInviteeListUpdate(userIdList: MutableList<String>) {}
        override fun onInviteeAccepted(inviteID: String?, invitee: String?, data: String?) {}
    }

    /**
     * Static handlers for LiveData replies. Each takes the activity explicitly and works on its
     * fields.
     */
    companion object {
        /**
         * Updates every balance display from a balance reply. If a payment just finished, it also
         * confirms the recharge to the billing coordinator.
         */
        private fun handleBalanceResult(
            activity: TRTCVideoCallActivity,
            vBind: ActivityTrtcVideoBinding,
            baseResp: BaseResp<DataBean>
        ) {
            // A success with no data shows "0". Any other state flags a retry on the next onResume
            // and returns, leaving the displays unchanged.
            val balance = when (baseResp.dataState) {
                DataState.STATE_SUCCESS -> {
                    val result = baseResp.result
                    result?.data ?: "0"
                }

                else -> {
                    activity.needRefreshBalanceOnResume = true
                    return
                }
            }
            activity.userBeanBalance = balance
            activity.rechargeBeanBottomDialog?.setBalance(balance)
            vBind.tvBalance.text = "金币余额：" + showMoney(balance)
            activity.giftBottomDialog?.setBalance(activity.userBeanBalance)
            // isPay is cleared first, so a second balance reply for the same payment does not
            // confirm the recharge twice.
            if (activity.isPay) {
                activity.isPay = false
                activity.confirmRechargeBalanceRefresh()
            }
        }

        /**
         * Successful gift lists are handed to whichever gift dialogs are currently open; other
         * states are ignored.
         */
        private fun handleGiftListResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<List<GiftBean>>) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                activity.giftBottomDialog?.setGiftList(baseResp.result)
                activity.inviteGiftBottomDialog?.setGiftList(baseResp.result)
            }
        }

        /**
         * After a paid gift order succeeds, this builds the gift message from myGiftBean and
         * myGiftNumber and posts it to the call screen. It then sends it as an IM custom message
         * to the peer's C2C conversation, plays the gift animation and re-reads the balance.
         */
        private fun handleGiftSendResult(
            activity: TRTCVideoCallActivity,
            viewModel: CommonViewModel,
            baseResp: BaseResp<NewGiveGiftBean>
        ) {
            when (baseResp.dataState) {
                DataState.STATE_SUCCESS -> {
                    val resp = baseResp.result
                    if (resp != null) {
                        LiveEventBus.get<Any>("Refresh_User_MoneyInfo").post(null)
                        activity.chatJsonBean.cp = resp.cp.toString()
                        val customNoAwardGiftMessage = CustomNoAwardGiftMessage()
                        customNoAwardGiftMessage.giftId = activity.myGiftBean.id.toString()
                        customNoAwardGiftMessage.giftType = activity.myGiftBean.type.toString()
                        customNoAwardGiftMessage.giftName = activity.myGiftBean.name
                        customNoAwardGiftMessage.giftAnimation = activity.myGiftBean.animation
                        customNoAwardGiftMessage.giftNumber = activity.myGiftNumber.toString()
                        customNoAwardGiftMessage.giftImage = activity.myGiftBean.iconUrl
                        customNoAwardGiftMessage.sendUserId = loginInfo.userId.toString()
                        customNoAwardGiftMessage.receiveUserName =
                            activity.mOppositeUserModel.userName
                        customNoAwardGiftMessage.receiveUserId =
                            activity.mOppositeUserModel.userId.toString()
                        customNoAwardGiftMessage.receiveUserFaceUrl =
                            activity.mOppositeUserModel.userAvatar
                        //订单号
                        customNoAwardGiftMessage.orderNo = resp.orderNo
                        //礼物金币
                        customNoAwardGiftMessage.giftGold = activity.myGiftBean.goldCount.toString()
                        //礼物金额
                        customNoAwardGiftMessage.giftAmt = activity.myGiftBean.amt.toString()
                        //送礼类型
                        customNoAwardGiftMessage.sendType = "2"
                        val customNoAwardGiftMessageJson =
                            Gson().toJson(customNoAwardGiftMessage)
                        val giftMessageInfo = MessageInfoUtil.buildCustomMessage(
                            customNoAwardGiftMessageJson,
                            activity.myGiftBean.name,
                            null
                        )
                        // The CallSendMessageBean carries the sender id, the numeric peer id and
                        // the new cp. toInt throws if the peer id is not numeric.
                        LiveEventBus.get(
                            "callSendGift",
                            CallSendMessageBean::class.java
                        )
                            .post(
                                CallSendMessageBean(
                                    giftMessageInfo,
                                    loginInfo.userId,
                                    activity.mOppositeUserModel.userId.toInt(),
                                    resp.cp
                                )
                            )

                        val info = ConversationInfo()
                        info.isGroup = false
                        // The C2C conversation id is the prefix "c2c_" followed by the peer's user
                        // id, e.g. "c2c_1234".
                        info.id = "c2c_" + activity.mOppositeUserModel.userId

                        MessageCustomUtils().sendCustomMessage(
                            giftMessageInfo,
                            activity.gson.toJson(activity.chatJsonBean),
                            info
                        )
                        //礼物播放
                        GiveGiftPlayDialog(
                            activity.mContext,
                            activity.myGiftBean.animation
                        ) {}.show()
                        viewModel.requestCheckBalanceGold()
                    }
                }

                // Not enough gold: request package type 1. Its reply reaches
                // handleFirstRechargeResult, which opens the recharge dialogs.
                DataState.STATE_NO_BEAN -> {
                    activity.mCommonViewModel.requestGoldQueryList(1)
                }

                else -> {}
            }
        }

        /**
         * A successful, non-null package list goes to showFirstRechargeDialog; failures show
         * nothing.
         */
        private fun handleFirstRechargeResult(
            activity: TRTCVideoCallActivity,
            baseResp: BaseResp<List<GoldSetMealItemBean>>
        ) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                baseResp.result?.let {
                    activity.showFirstRechargeDialog(it)
                }
            }
        }

        /**
         * Second step of the wallet payment: the created order number is stored in subPayParams
         * and the actual payment is requested with it.
         */
        private fun handleSubPayOrderResult(
            activity: TRTCVideoCallActivity,
            baseResp: BaseResp<DataBean>
        ) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                baseResp.result?.let {
                    activity.subPayParams.merchantOrderNo = it.data
                    activity.mCommonViewModel.requestSubPay(activity.subPayParams)
                }
            }
        }

        /**
         * Third step: payType 2 opens Alipay with the signed body, payType 1 opens WeChat Pay with
         * the prepay fields, and other types do nothing.
         */
        private fun handlePayResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<SubPayBean>) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                baseResp.result?.let {
                    // Marks this screen as the payment's origin, so the "paySuccess" observer in
                    // initViewModel calls paySuccess only for payments started here.
                    Constants.setWechatPay(WechatPay.TRTCVideoCallActivity)
                    when (activity.subPayParams.payType) {
                        2 -> {
                            alipayPay(activity, it.body)
                        }

                        1 -> {
                            wxPay(
                                activity.mContext,
                                it.partnerid,
                                it.prepayid,
                                it.noncestr,
                                it.timestamp,
                                it.sign
                            )
                        }

                        else -> {}
                    }
                }
            }
        }

        /**
         * Only stores the cp; sender and receiver ids were already set by showCallingView, and
         * nothing is posted.
         */
        private fun handleCpResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<CpBean>) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                val cpBean = baseResp.result
                if (cpBean != null) {
                    activity.getCpBean.cp = cpBean.cp
                }
            }
        }

        /**
         * Fills the name, city and age shown during the call from the peer's profile. A peer of
         * the same sex as the logged-in user, or a user error, closes the screen.
         */
        private fun handleUserInfoResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<UserBean>) {
            when (baseResp.dataState) {
                DataState.STATE_SUCCESS -> {
                    val data = baseResp.result ?: return
                    if (data.sex == loginInfo.sex) {
                        activity.finish()
                        return
                    }
                    activity.mCallDisplayName = (data.nickName ?: "").trim()
                    // A city is shown only when isDwell is 1 and dwellCity parses as an integer
                    // code. For example, "abc" or an empty string gives no city.
                    activity.mCallDisplayCity = if (data.isDwell == 1) {
                        (data.dwellCity ?: "").toIntOrNull()?.let {
                            Constants.getCityNameForCode(it, 2).trim()
                        }.orEmpty()
                    } else {
                        ""
                    }
                    // Zero or negative ages become 0, which bindCallUserInfo treats as no age.
                    activity.mCallDisplayAge = if (data.age > 0) data.age else 0
                    activity.bindCallUserInfo()
                }

                DataState.STATE_USER_ERROR -> {
                    activity.finish()
                }

                else -> {}
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_trtc_video

    /**
     * Runs the balance request that was put off while the screen was stopped, then clears the flag
     * so it runs once.
     */
    override fun onResume() {
        super.onResume()
        if (needRefreshBalanceOnResume && !isFinishing && !isDestroyed) {
            needRefreshBalanceOnResume = false
            mCommonViewModel.requestCheckBalanceGold(false)
        }
    }

    /**
     * Keeps the screen on, blocks screenshots, fits the toolbar under the status bar and wires the
     * top-right speaker toggle.
     */
    override fun init() {
        /** 通话页保持亮屏并禁止截屏 */
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        initImmersionBar(false)
        val immersionBar = ImmersionBar.with(this)
        mBinding?.run {
            immersionBar.titleBar(toolbar)

            ivRight.setImageResource(R.drawable.ic_call_mute_nor)
            // Flips the same isSpeaker as the bottom speaker button and updates both icons, so the
            // two controls never disagree.
            ivRight.onSingleClick { view ->
                isSpeaker = !isSpeaker
                mITRTCAVCall.setHandsFree(isSpeaker)
                ivRight.setImageResource(if (isSpeaker) R.drawable.ic_call_mute_nor else R.drawable.ic_call_mute_sel)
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

    /**
     * Loads the toggle icons, starts the looping matching animation, prepares the muted pre-call
     * video player and picks three matching avatars.
     */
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
            cameraOpen.setBounds(0, 0, cameraOpen.minimumWidth, cameraOpen.minimumHeight)
            cameraClose.setBounds(0, 0, cameraClose.minimumWidth, cameraClose.minimumHeight)
            bottomCameraOpen.setBounds(0, 0, bottomCameraOpen.minimumWidth, bottomCameraOpen.minimumHeight)
            bottomCameraClose.setBounds(0, 0, bottomCameraClose.minimumWidth, bottomCameraClose.minimumHeight)
            micOpen.setBounds(0, 0, micOpen.minimumWidth, micOpen.minimumHeight)
            micClose.setBounds(0, 0, micClose.minimumWidth, micClose.minimumHeight)
            speakerOpen.setBounds(0, 0, speakerOpen.minimumWidth, speakerOpen.minimumHeight)
            speakerClose.setBounds(0, 0, speakerClose.minimumWidth, speakerClose.minimumHeight)
            // Publishes the layout manager through a static field; onRestart looks up
            // Constents.smallUserId in it again.
            Constents.mVideoViewLayout = tRTCVideoLayoutManager

            /** 1. statusBar 高度 = toolbar 高度 */
            toolbar.post {
                // Runs after layout, because the toolbar height is only known once it has been
                // measured.
                val params = statusBar.layoutParams as ConstraintLayout.LayoutParams
                params.height = toolbar.height
                statusBar.layoutParams = params
            }

            /** 2. 循环播放匹配动画视频 */
            giftVideoView.run {
                setAlphaMode(AlphaMode.LeftAlphaRightColor)
                setVideoFromAssets("av_call_matching.mp4")
                // Playback does not loop by itself, so the asset is set again each time it ends.
                setOnVideoEndedListener {
                    setVideoFromAssets("av_call_matching.mp4")

                }

            }

            meiHuBeautyControl.visibility = View.GONE
            mVideoPlayer = NativeVideoPlayer(mContext)
            mVideoPlayer!!.setScaleMode(NativeVideoPlayer.ScaleMode.CENTER_CROP)
            mVideoPlayer!!.setPlayerView(tXCloudVideoView)
            mVideoPlayer!!.setMute(true)
            mVideoPlayer!!.setListener(object : NativeVideoPlayer.Listener {})
            mContext.loadImage(ivMyHead, loginInfo.headPortrait, R.drawable.ic_head_default)
            // Holds the six avatar suffixes; each pick removes the chosen suffix so the three
            // views never repeat one.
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

    /**
     * When the screen returns, the small-window layout for Constents.smallUserId is found again or
     * newly allocated, then marked as having video. A lookup that throws is treated as not found.
     */
    override fun onRestart() {
        super.onRestart()
        mBinding?.run {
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
            renderView?.setVideoAvailable(true)
        }
    }
    /**
     * Reads the call extras, binds the SDK and local camera, then takes one of three paths: quick
     * match, answer, or dial out. After that it starts the foreground service and registers the
     * payment and gift-invite events. It returns early when an older call screen has not finished
     * or when starting the call fails.
     */
    override fun initData() {
        mBinding?.let { dataBinding ->
            mCallType =
                intent?.extras?.getInt("callType", 1) ?: 1
            tCallType = intent?.extras?.getInt("CALL_ROOM_TYPE", 4) ?: 4
            mIsPreferential = intent?.extras?.getBoolean("is_preferential", false) ?: false
            // An answer screen that opens while the previous call screen has not yet finished
            // closes itself at once. finishActivity sets that waiting flag.
            if (mCallType == 1 && TRTCAVCallImpl.sharedInstance(
                    mContext
                ).let { (it as TRTCAVCallImpl).isWaitingLastActivityFinished() }
            ) {
                // 如果这是一个接听电话界面，但同时检测到上一次挂断电话界面还没有调用 finish，则直接结束当前 Activity
                finishActivity()
                return
            }
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            // The listener is added before any accept or call below, so no early SDK callback is
            // missed.
            mITRTCAVCall = TRTCAVCallImpl.sharedInstance(mContext)
            mITRTCAVCall.addListener(mTRTCAVCallListener)
            boundInviteId = intent?.extras?.getString("CallInviteId").orEmpty().ifBlank {
                mITRTCAVCall.callId.orEmpty()
            }
            // A call counts as still active only if the SDK has both a connect timestamp and a
            // non-zero connection state.
            mRestoringActiveCall = mITRTCAVCall.callConnectedElapsedRealtime > 0L &&
                    mITRTCAVCall.callConnectionState != 0

            // The timer thread is started here, before any path can reach showTimeCount; finish
            // and onDestroy quit it.
            val handlerThread = HandlerThread("time-count-thread")
            handlerThread.start()
            mTimeHandlerThread = handlerThread
            mTimeHandler = Handler(handlerThread.looper)

            // mSelfModel must be set before addUserToManager and every later use of the local user
            // id.
            mSelfModel = ProfileManager.getInstance().userModel

            dataBinding.tRTCVideoLayoutManager.setMySelfUserId(mSelfModel.userId)
            DemoLog.d("--xxlfc", " 11 mSelfModel.userId " + mSelfModel.userId)
            //初始化自己的小窗口
            val layout = addUserToManager(mSelfModel, "1--initData") ?: return //防止小窗口没有创建引起crash。
            DemoLog.d("--xxlfc", "22  videoLayout")
            // The local layout always starts as showing video. The camera opens into it now and is
            // moved to the preview view by showOutgoingPreview when dialing.
            layout.setVideoAvailable(true)
            myVideoView = layout.videoView
            //打开自己摄像头采集摄像头画面
            mITRTCAVCall.openCamera(isFrontCamera, myVideoView)
            DemoLog.d("--xxlfc", "33  openCamera")
            MhDataManager.getInstance().create(mContext)
            initBeauty()

            cardCount = intent?.extras?.getInt("cardCount", 0) ?: 0
            mCallSweetCard = intent?.extras?.getInt("sweetCardCount", 0) ?: 0
            mCallSweetDiscount = intent?.extras?.getInt("sweetCardDiscount", 0) ?: 0
            val avCallMatching = intent?.extras?.getBoolean("avCallMatching", false) ?: false
            val avCallAfterCall = intent?.extras?.getBoolean("avCallAfterCall", false) ?: false
            // The camera on/off buttons are shown only when the logged-in user's sex is 1.
            dataBinding.tvCloseCamera.visibility =
                if (loginInfo.sex == 1) View.VISIBLE else View.GONE
            dataBinding.tvCamera.visibility = if (loginInfo.sex == 1) View.VISIBLE else View.GONE

            // Quick-match path: the peer and price come as serializable extras, and the matching
            // avatar animation starts with r1Animation.
            if (avCallMatching) {
                dataBinding.tvTitle.text = "剩余免费聊天卡:$cardCount"
                dataBinding.tvTitle.setTextColor(ContextCompat.getColor(mContext,R.color.color_FFFFFF))
                dataBinding.toolbar.setNavigationIcon(R.drawable.ic_close_white)
                dataBinding.toolbar.setNavigationOnClickListener {
                    mITRTCAVCall.cancel()
                    finish()
                }
                dataBinding.ivRight.visibility = View.VISIBLE
                mOppositeUserModel =
                    intent?.extras?.getSerializable("callQuickMatingUserBean") as UserModel
                val avFitBean = intent?.extras?.getSerializable("callQuickMatingAvFitBean") as AVFitBean
                mCallUserModelMap[mOppositeUserModel.userId] = mOppositeUserModel
                dataBinding.tvPrice.text =
                    showMoney(avFitBean.videoPrice.toString()) + "金币/分钟"
                dataBinding.tvPrice.visibility =
                    if (avFitBean.videoPrice > 0 && loginInfo.sex == 1) View.VISIBLE else View.GONE

                // With free cards left, the price is struck through; without them, the card label
                // is hidden.
                if (cardCount > 0) {
                    dataBinding.tvPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    dataBinding.tvCard.visibility = View.GONE
                }

                loadImage(
                    mContext,
                    dataBinding.ivOtherHead,
                    avFitBean.headPortrait,
                    R.drawable.ic_head_default
                )
                r1Animation()
            } else {
                // Normal call path: the matching overlay is hidden and otherPrice is read from the
                // extras.
                dataBinding.clMatching.visibility = View.GONE
                otherPrice = (intent?.extras?.getString("price", "0.0") ?: "0.0").ifBlank { "0.0" }
                // Answering: the camera starts in the state the "isClostCamera" extra asks for,
                // and the time label stays hidden until the call runs.
                if (mCallType == 1) {
                    isCloseCamera = intent?.extras?.getBoolean("isClostCamera", false) ?: false
                    if (isCloseCamera){
                        dataBinding.tvCloseCamera.text = "开启摄像头"
                        //关闭自己摄像头采集摄像头画面
                        mITRTCAVCall.closeCamera()
                        dataBinding.tvCloseCamera.setCompoundDrawables(null, bottomCameraClose, null, null)
                        dataBinding.tvCamera.setCompoundDrawables(null, cameraClose, null, null)
                    } else {
                        dataBinding.tvCloseCamera.text = "关闭摄像头"
                        //打开自己摄像头采集摄像头画面
                        mITRTCAVCall.openCamera(isFrontCamera, myVideoView)
                        MhDataManager.getInstance().create(mContext)
                        dataBinding.tvCloseCamera.setCompoundDrawables(null, bottomCameraOpen, null, null)
                        dataBinding.tvCamera.setCompoundDrawables(null, cameraOpen, null, null)
                    }
                    dataBinding.llTime.visibility = View.GONE

                    mOppositeUserModel =
                        intent?.extras?.getSerializable("beingcall_user_model") as UserModel
                    // A call still connected is rebound without accepting. Otherwise accept must
                    // succeed with the bound invite id; if it fails, result 1 is recorded so
                    // finish skips ending billing and hanging up, and the screen closes.
                    if (mRestoringActiveCall) {
                        restoreActiveRemoteUser()
                    } else if (mITRTCAVCall.accept(boundInviteId)) {
                        mConnectionPrompt.show("正在连接…")
                    } else {
                        mBlockedCallStartResult = 1
                        showToast("本次通话邀请已结束")
                        finish()
                        return@let
                    }
                } else {
                    // Dialing out: the price is shown only for a positive price and when the
                    // user's sex is 1, struck through when free cards remain.
                    dataBinding.tvPrice.text =
                        showMoney(otherPrice) + "金币/分钟"
                    dataBinding.tvPrice.visibility =
                        if ((otherPrice.toDoubleOrNull() ?: 0.0) > 0 && loginInfo.sex == 1) View.VISIBLE else View.GONE
                    if (cardCount > 0) {
                        dataBinding.tvPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        dataBinding.tvCard.visibility = View.GONE
                    }
                    mOppositeUserModel =
                        intent?.extras?.getSerializable("user_model") as UserModel
                    mCallUserModelMap[mOppositeUserModel.userId] = mOppositeUserModel

                    // Uses the peer's avatar, blurred, as the background behind the call.
                    dataBinding.ivDefault.load(mOppositeUserModel.userAvatar) {
                        transformations(BlurTransformation(mContext));
                    }

                    val chatVideoUrl = intent?.extras?.getString("chatVideo", "").orEmpty()
                    if (chatVideoUrl.isNotEmpty()) {
                        downChatVideoMp4(chatVideoUrl)
                    }

                    loadImage(
                        mContext,
                        dataBinding.ivCover,
                        mOppositeUserModel.userAvatar,
                        R.drawable.ic_head_default
                    )

                    // Moves the local camera into the full-screen preview while the call rings.
                    showOutgoingPreview()

                    // Shows the sweet-card banner; a positive discount adds it to the text, e.g. 8
                    // gives "正在使用8折甜蜜卡".
                    if (mCallSweetCard > 0) {
                        dataBinding.tvSweetCardTip.text = if (mCallSweetDiscount > 0) {
                            "正在使用${mCallSweetDiscount}折甜蜜卡"
                        } else {
                            "正在使用甜蜜卡"
                        }
                        dataBinding.tvSweetCardTip.visibility = View.VISIBLE
                    } else {
                        dataBinding.tvSweetCardTip.visibility = View.GONE
                    }

                    // Restoring rebinds the peer. A fresh outgoing call dials, records the room
                    // and requests room creation. When "avCallAfterCall" is true and nothing is
                    // being restored, no dial happens here.
                    if (mRestoringActiveCall) {
                        restoreActiveRemoteUser()
                    } else if (!avCallAfterCall) {
                        (mITRTCAVCall as? TRTCAVCallImpl)?.mSweetCardCount = mCallSweetCard
                        val targetUserId = mOppositeUserModel.userId.orEmpty()
                        // On failure startOutgoingCall has already shown a toast and called
                        // finish, so initData stops here.
                        if (!startOutgoingCall(targetUserId)) {
                            return@let
                        }
                        // roomId only exists after call succeeds, so the room-creation request has
                        // to come after it.
                        roomId = mITRTCAVCall.roomId
                        DemoLog.d("xxlfc", "1  roomId: $roomId")
                        dealCreatRoomRequest(targetUserId)

                        // Ringback tone played on the legacy ring stream and looped until
                        // showCallingView or finish stops it. A failure to load or start is only
                        // logged.
                        mediaPlayer = MediaPlayer().apply {
                            isLooping = true
                            setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_RING)
                                    .build()
                            )

                            try {
                                setDataSource(
                                    mContext,
                                    Uri.parse("android.resource://${mContext.packageName}/${R.raw.call_bell}")
                                )
                                prepare()
                                start()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            // Starts the foreground service after every path that did not return early.
            startCallForegroundService()

            // 支付成功监听
            LiveEventBus.get<Any>("paySuccess").observe(this) {
                DemoLog.i(TAG, "payLoadSuccess paySuccess")
                // 发起赠送礼物
                val price = it.toString()
                // A non-empty price after payment turns into an invite-gift request to the peer. A
                // restored call only shows a toast.
                if (mRestoringActiveCall) {
                    showToast("支付成功，当前通话不支持补发礼物")
                } else if (price != "null" && price != "0" && price != "" && price.isNotEmpty()) {
                    mOppositeUserModel.userId?.let {
                        mCommonViewModel.requestSendInviteGift(price, it)
                    }
                }
            }

            // 支付失败监听
            LiveEventBus.get<Any>("payFail").observe(this) {
                DemoLog.i(TAG, "payLoadSuccess payFail")
                showToast("支付失败,本次通话设置为免费通话")
                // When payment fails, the agreed gift-invite message is still sent to the peer, so
                // the call goes on for free.
                mOppositeUserModel.apply {
                    val message =
                        CustomInviteGiftMessage(Constants.CALL_REMOTE_INFO_AGREED, null)
                    mITRTCAVCall.acceptGift(message.toJson(), this.userId)
                    initPostTask()
                }
            }

            // 赠送礼物拒绝
            LiveEventBus.get(
                "inviteGiftRefuseOfDialog",
                CustomInviteGiftMessage::class.java,
            )
                .observe(this) {
                    // Refusing a gift invite from the dialog closes the call screen.
                    finish()
                }
            // 赠送礼物同意
            LiveEventBus.get(
                "inviteGiftAgreeOfDialog",
                CustomInviteGiftMessage::class.java,
            )
                .observe(this) {
                    DemoLog.e("ifmaxwl", "== $it")
                    // Users with sex 0 use the second price option's id and everyone else the
                    // first; the matching request variant follows.
                    val priceId: Int = if (loginInfo.sex == 0) {
                        it.avUserPriceTwo?.id!!
                    } else {
                        it.avUserPriceOne?.id!!
                    }
                    if (mRestoringActiveCall) {
                        return@observe
                    }
                    mOppositeUserModel.userId?.let { userId ->
                        if (loginInfo.sex == 0) {
                            mCommonViewModel.requestSendInviteGift2(priceId, userId)
                        } else {
                            mCommonViewModel.requestSendInviteGift1(priceId, userId)
                        }
                    }
                }
        }
        DemoLog.d("--xxlfc", "00 isRemoteUserEnterRoom: $isRemoteUserEnterRoom  mCallType:$mCallType")
        // initPostTask currently only writes a log line.
        if (mCallType == 1) {
            initPostTask()
        }
        DemoLog.d("--xxlfc", "-------------------------tCallType: ${tCallType}  mCallType:$mCallType  sex:${loginInfo.sex}")
        // A male callee in room type 2 restarts the camera right after setup.
        if (tCallType == 2 && mCallType == 1 && loginInfo.sex == 1) {
            //重启摄像头
            restartCamera()
        }
        // A non-numeric peer id becomes -1, and the profile request is skipped.
        val hisId = try {
            mOppositeUserModel.userId.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
        if (hisId != -1) {
            mCommonViewModel.requestGetHisPage(hisId)
        }
        // Records the current call peer globally; finish resets it to an empty string.
        Constants.setCurrentAVCallUserID(mOppositeUserModel.userId.orEmpty())
    }

    private fun swiCameraConfigByTrick(){
        isCloseCamera = !isCloseCamera
        if (isCloseCamera){
            mITRTCAVCall.closeCamera()
        } else {
            mITRTCAVCall.openCamera(isFrontCamera, myVideoView)
            MhDataManager.getInstance().create(mContext)
        }
    }


    /**
     * Connects every ViewModel reply to its handler and starts the first balance request. All
     * observers are bound to this activity's lifecycle.
     */
    override fun initViewModel() {
        mBinding?.run {

            mViewModel.loadingLiveData.observe(this@TRTCVideoCallActivity, Observer {
                if (it.needLoading) {
                    showLoading(it.loading)
                } else {
                    showLoading(false)
                }
            })

            // Heartbeat reply. Any success refreshes the balance and publishes a positive cp. With
            // status 1, a free card is used up and the sweet-card and countdown state is updated.
            // Any other status hangs up.
            mViewModel.callHeartBeatData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState != DataState.STATE_SUCCESS) return@observe
                val data = it.result ?: return@observe
                mCommonViewModel.requestCheckBalanceGold(false)
                if (data.cp > 0.0) {
                    getCpBean.cp = data.cp
                    LiveEventBus.get("messageGetCp", GetCpBean::class.java).post(getCpBean)
                }
                if (data.status == 1) {
                    if (cardCount > 0) cardCount--
                    if (data.feeUserId == loginInfo.userId) {
                        if (data.sweetCardCount > 0) {
                            //使用了甜蜜卡
                            usedSweetCard = true
                            sweetCardEndSecond =
                                (data.sweetCardMinute + consumeTime) * 60
                        } else {
                            sweetCardEndSecond = 0
                        }
                    }
                    // With one minute or less left, the countdown ends at (minute + 1 +
                    // consumeTime) * 60. For example, minute 1 at consumeTime 3 gives 300 s. More
                    // minutes left clear a running countdown.
                    if (data.minute <= 1) {
                        updateBalanceCountdown(true, data.feeUserId, (data.minute + 1 + consumeTime) * 60)
                    } else {
                        if (noHaveMinute) {
                            updateBalanceCountdown(false, data.feeUserId)
                        }
                    }
                } else {
                    // The hang-up text depends on sex: a user with sex 2 is told the other side
                    // ran out of gold.
                    mViewModel.showToast(if (myInfo.sex == 2) "对方金币不足，已自动挂断" else "金币不足，已自动挂断")
                    mITRTCAVCall.hangup()
                    finishActivity()
                }
            }
            mViewModel.aVFitData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    val aVFitBean = it.result ?: return@observe
                    ProfileManager.getInstance().getUserInfoByUserId(aVFitBean.userId.toString(),
                        userInfoCallback(this@TRTCVideoCallActivity, this, aVFitBean))
                    if (!aVFitBean.chatVideo.isNullOrEmpty()) {
                        downChatVideoMp4(aVFitBean.chatVideo!!)
                    }
                } else if (it.dataState == DataState.STATE_FAILED) {
                    finish()
                }
            }
            // An order with an empty id is ignored. Otherwise the gift message carries the new
            // order id, and the pending invite message is cleared.
            mViewModel.createPreGiveGiftOrderData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    if (it.result?.id.isNullOrEmpty()) return@observe
                    mITRTCAVCall.sendGiftMessage(myGiftBean, it.result?.id, myGiftNumber)
                    inviteSendGiftMessageInfo = null
                }
            }
            mViewModel.refusePreGiftOrderData.observe(this@TRTCVideoCallActivity) {
                handleRefuseInviteGiftResult(this@TRTCVideoCallActivity, it)
            }
            mViewModel.passPreGiftOrderData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    inviteSendGiftMessageInfo = null
                }
            }
            mViewModel.creatRoomData.observe(this@TRTCVideoCallActivity) {
                handleCreateRoomResult(this@TRTCVideoCallActivity, it)
            }
            mViewModel.deduckFeeData.observe(this@TRTCVideoCallActivity) {
                handleHeartBeatResult(this@TRTCVideoCallActivity, mViewModel, it)
            }
            // Same handling as the first heartbeat, but the countdown starts only when minute is
            // below 1, and the hang-up text does not depend on sex.
            mViewModel.callHeartBeatDataV2.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    val data = it.result ?: return@observe
                    if (data.status == 1) {//成功
                        if (cardCount > 0) cardCount--
                        if (data.feeUserId == loginInfo.userId) {
                            if (data.sweetCardCount > 0) {
                                //使用了甜蜜卡
                                usedSweetCard = true
                                sweetCardEndSecond =
                                    (data.sweetCardMinute + consumeTime) * 60
                            } else {
                                sweetCardEndSecond = 0
                            }
                        }
                        if (data.minute < 1) {
                            updateBalanceCountdown(true, data.feeUserId, (data.minute + 1 + consumeTime) * 60)

                        } else {
                            if (noHaveMinute) {
                                updateBalanceCountdown(false, data.feeUserId)
                            }
                        }

                    } else {
                        mViewModel.showToast("金币不足，已自动挂断")
                        mITRTCAVCall.hangup()
                        finishActivity()
                    }
                }

            }

            mViewModel.checkDeduckFee.observe(this@TRTCVideoCallActivity) {
                handleCheckResult(this@TRTCVideoCallActivity, mViewModel, it)
            }

            // First balance request; the reply fills tvBalance and the dialogs through
            // handleBalanceResult.
            mCommonViewModel.requestCheckBalanceGold()
            mCommonViewModel.loadingLiveData.observe(this@TRTCVideoCallActivity) {
                if (it.needLoading) {
                    showLoading(it.loading)
                } else {
                    showLoading(false)
                }
            }

            mCommonViewModel.checkBalanceGoldData.observe(this@TRTCVideoCallActivity) {
                handleBalanceResult(this@TRTCVideoCallActivity, this, it)
            }

            mCommonViewModel.giftConfData.observe(this@TRTCVideoCallActivity) {
                handleGiftListResult(this@TRTCVideoCallActivity, it)
            }

            mCommonViewModel.newGiveGiftOrderData.observe(this@TRTCVideoCallActivity) {
                handleGiftSendResult(this@TRTCVideoCallActivity, mCommonViewModel, it)
            }
            mCommonViewModel.goldQueryListData.observe(this@TRTCVideoCallActivity) {
                // The reply arrives untyped and is cast to the package list that
                // handleFirstRechargeResult expects.
                handleFirstRechargeResult(this@TRTCVideoCallActivity, it as BaseResp<List<GoldSetMealItemBean>>)
            }

            mCommonViewModel.walletCreateOrderData.observe(this@TRTCVideoCallActivity) {
                handleSubPayOrderResult(this@TRTCVideoCallActivity, it)
            }

            mCommonViewModel.subPayData.observe(this@TRTCVideoCallActivity) {
                handlePayResult(this@TRTCVideoCallActivity, it)
            }
            mCommonViewModel.getUserCPData.observe(this@TRTCVideoCallActivity) {
                handleCpResult(this@TRTCVideoCallActivity, it)
            }
            mCommonViewModel.getHisPageData.observe(this@TRTCVideoCallActivity) {
                handleUserInfoResult(this@TRTCVideoCallActivity, it)
            }
            mCommonViewModel.sendInviteGiftNewData.observe(this@TRTCVideoCallActivity) {
                handleInviteGiftResponse(this@TRTCVideoCallActivity, it)
            }
            // 通话内充值支付成功
            LiveEventBus.get<Any>("paySuccess").observe(this@TRTCVideoCallActivity) {
                // Only payments marked as started from this screen (see handlePayResult) trigger
                // paySuccess.
                if (Constants.wechatPay == WechatPay.TRTCVideoCallActivity) paySuccess()
            }
        }
    }

    /**
     * Builds the beauty panel from the bundled default settings and binds it to the SDK's beauty
     * manager. This needs mITRTCAVCall, so initData calls it after the SDK is bound.
     */
    private fun initBeauty() {
        mLayoutBeautyPanel = AVCallBeautyPanelDialog(mContext)


        val beautyInfo: BeautyInfo = BeautyUtils.createBeautyInfo(BeautyUtils.readAssetsFile("default_beauty_data.json"))
        mLayoutBeautyPanel.setBeautyInfo(beautyInfo)
        mLayoutBeautyPanel.setBeautyManager(mITRTCAVCall.getTRTCCloud().getBeautyManager())
    }

    /**
     * Only on the first call made on this device, the route is opened after 500 ms. The stored
     * flag is cleared right after reading, so later calls skip this.
     */
    private fun trickForFirstVideoError() {
        LgU.d("--TRTCVideoCallActivity", "---- trickForFirstVideoError")
        val firstCallOther: Boolean = SpUtils.getBoolean("first_call_other", true)
        SpUtils.put("first_call_other", false)
        if(firstCallOther) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isDestroyed){
                    ARouter.getInstance().build("/mine/MyTrickVideoActivity").navigation()
                }
            }, 500) // 延迟时间，单位为毫秒
        }
    }

    /**
     * Asks the server to create the room for this call, using the preferential endpoint when
     * mIsPreferential is set. A non-numeric target id sends nothing.
     */
    internal fun dealCreatRoomRequest(targetUserId: String) {
        targetUserId.toIntOrNull()?.let {
            if (mIsPreferential){
                mViewModel.requestCreateRoomEventPreferential(
                    (mSelfModel.userId ?: "").toInt(),
                    cardCount,
                    tCallType,
                    it.toInt(),
                    roomId
                )
            } else {
                mViewModel.requestCreateRoomEvent(
                    (mSelfModel.userId ?: "").toInt(),
                    cardCount,
                    tCallType,
                    it.toInt(),
                    roomId
                )
            }
        }
    }

    /**
     * Dials the peer. A result of 0 continues. Otherwise the result is recorded for finish, a
     * toast matches it (2 a call in progress, 1 a pending incoming call, anything else a generic
     * retry) and the screen closes.
     */
    internal fun startOutgoingCall(targetUserId: String): Boolean {
        val callResult = mITRTCAVCall.call(targetUserId, ITRTCAVCall.TYPE_VIDEO_CALL)
        if (callResult == 0) return true

        mBlockedCallStartResult = callResult
        when (callResult) {
            2 -> showToast("当前已有通话进行中")
            1 -> showToast("你有新的来电，请先处理后再拨打")
            else -> showToast("暂时无法发起通话，请稍后重试")
        }
        finish()
        return false
    }

    /**
     * Starts the service at most once per instance and never on a closing screen; finish stops it
     * with the same owner id.
     */
    private fun startCallForegroundService() {
        if (mCallForegroundServiceStarted || isFinishing || isDestroyed) return
        mCallForegroundServiceStarted = true
        CallForegroundService.start(this, mCallForegroundServiceOwnerId, true, intent)
    }

    /**
     * If the invite-gift order succeeds, the invite and its tip are sent using the order number
     * from the reply. Otherwise the server's message is sent to the peer as a chat tip.
     */
    private fun handleInviteGiftResponse(activity: TRTCVideoCallActivity, resp: BaseResp<InviteGiftBean>) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            activity.sendInviteGift(
                activity.inviteGiftBean,
                activity.inviteGiftNumber,
                resp.result!!.orderNo
            )
            activity.sendInviteGiftTip(activity.inviteGiftBean, activity.inviteGiftNumber)
            return
        }
        activity.sendChatTip(resp.msg, activity.mOppositeUserModel.userId, loginInfo.userId.toString())
    }

    private fun handleInviteGiftRefused(activity: TRTCVideoCallActivity, resp: BaseResp<*>) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            activity.inviteSendGiftMessageInfo?.customInt = 2
            activity.sendChatTip("对方已经拒绝您的礼物邀请", loginInfo.userId.toString(), activity.mOppositeUserModel.userId)
        }
    }

    /**
     * On success the pending invite is marked with 1, and the gift message is built from
     * myGiftBean, posted, sent to the peer and animated. Then the balance is re-read. Running out
     * of gold opens the recharge packages instead.
     */
    private fun handleRefuseInviteGiftResult(activity: TRTCVideoCallActivity, resp: BaseResp<RefuseInviteGiftBean>) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            activity.inviteSendGiftMessageInfo?.customInt = 1
            resp.result?.let {
                val bean = CustomNoAwardGiftMessage().apply {
                    giftId = activity.myGiftBean.id.toString()
                    giftType = activity.myGiftBean.type.toString()
                    giftName = activity.myGiftBean.name
                    giftAnimation = activity.myGiftBean.animation
                    giftNumber = activity.myGiftNumber.toString()
                    giftImage = activity.myGiftBean.iconUrl
                    sendUserId = loginInfo.userId.toString()
                    receiveUserName = activity.mOppositeUserModel.userName
                    receiveUserId = activity.mOppositeUserModel.userId
                    receiveUserFaceUrl = activity.mOppositeUserModel.userAvatar
                    giftGold = activity.myGiftBean.goldCount.toString()
                    giftAmt = activity.myGiftBean.amt.toString()
                    sendType = "2"
                }

                val giftMessageJson = Gson().toJson(bean)
                val giftMessageInfo = MessageInfoUtil.buildCustomMessage(
                    giftMessageJson, activity.myGiftBean.name, null
                )
                LiveEventBus.get("callSendGift", CallSendMessageBean::class.java).post(
                    CallSendMessageBean(
                        giftMessageInfo,
                        loginInfo.userId,
                        activity.mOppositeUserModel.userId.toInt(),
                        it.data.toDouble()
                    )
                )

                val conversationInfo = ConversationInfo()
                conversationInfo.isGroup = false
                conversationInfo.id =
                    "c2c_" + activity.mOppositeUserModel.userId
                MessageCustomUtils().sendCustomMessage(
                    giftMessageInfo, activity.gson.toJson(activity.chatJsonBean), conversationInfo
                )
                GiveGiftPlayDialog(
                    activity.mContext,
                    activity.myGiftBean.animation
                ) {}.show()
                activity.mCommonViewModel.requestCheckBalanceGold()
            }
            return
        }
        if (resp.dataState == DataState.STATE_NO_BEAN) {
            activity.mCommonViewModel.requestGoldQueryList(1)
        }
    }

    /**
     * If room creation fails, a dialog shows the server message, then the hang-up button is
     * clicked and the back action runs.
     */
    private fun handleCreateRoomResult(activity: TRTCVideoCallActivity, bean: ResultWithRequestBean<*, *>) {
        DemoLog.d("xxlfc", "creatRoomData:" + bean.result.msg)
        if (bean.result.dataState != DataState.STATE_SUCCESS) {
            DialogUitl.showSimpleTipDialog(activity, bean.result.msg ?: "创建失败！")
            activity.mBinding?.tvHangup?.performClick()
            activity.onBackPressed()
        }
    }

    /**
     * Per-minute fee reply. Success updates cards, sweet card and countdown. A network error while
     * the link is down holds the minute back. Any other failure shows a toast and ends the call.
     */
    private fun handleHeartBeatResult(
        activity: TRTCVideoCallActivity,
        messageViewModel: MessageViewModel,
        resp: BaseResp<CallHeartBeatBean>
    ) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            resp.result?.let { heart ->
                activity.mCommonViewModel.requestCheckBalanceGold(false)
                if (heart.cp > 0) {
                    activity.getCpBean.cp = heart.cp
                    LiveEventBus.get("messageGetCp", GetCpBean::class.java).post(activity.getCpBean)
                }
                if (heart.status == 1) {
                    if (activity.cardCount > 0) {
                        activity.cardCount--
                    }
                    if (heart.feeUserId == loginInfo.userId) {
                        if (heart.sweetCardCount > 0) {
                            activity.usedSweetCard = true
                            activity.sweetCardEndSecond = (heart.sweetCardMinute + activity.consumeTime) * 60
                        } else {
                            activity.sweetCardEndSecond = 0
                        }
                    }
                    // Start the countdown once the balance covers two minutes or less
                    if (heart.minute <= 2) {
                        // The countdown starts at two minutes or less and ends at (minute +
                        // consumeTime) * 60. For example, minute 2 at consumeTime 3 gives 300 s.
                        activity.updateBalanceCountdown(
                            true,
                            heart.feeUserId,
                            (heart.minute + activity.consumeTime) * 60
                        )
                    } else if (activity.noHaveMinute) {
                        activity.updateBalanceCountdown(
                            false,
                            heart.feeUserId
                        )
                    }
                } else {
                    messageViewModel.showToast(
                        if (myInfo.sex == 2) {
                            "对方金币不足，已自动挂断"
                        } else {
                            "金币不足，已自动挂断"
                        }
                    )
                    activity.mITRTCAVCall.hangup()
                    activity.finishActivity()
                }
            }
            return
        }

        // Only a network error can be held back, and only when deferBillingForReconnect finds the
        // link down; otherwise the call ends below.
        if (resp.dataState == DataState.STATE_ERROR && activity.deferBillingForReconnect()) {
            return
        }

        messageViewModel.showToast(
            when {
                resp.dataState == DataState.STATE_ERROR -> "网络异常，通话已结束"
                myInfo.sex == 2 -> "对方金币不足，已自动挂断"
                else -> "金币不足，已自动挂断"
            }
        )
        activity.mITRTCAVCall.hangup()
        activity.finishActivity()
    }

    /**
     * A success with code 200 runs the video checks. Any other code, or a failed request, shows
     * the message and ends the call.
     */
    private fun handleCheckResult(activity: TRTCVideoCallActivity, messageViewModel: MessageViewModel, resp: BaseResp<Result>) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            resp.result?.let {
                if (resp.code == 200) {
                    activity.checkVideoNormal()
                } else {
                    messageViewModel.showToast(resp.msg)
                    activity.mITRTCAVCall.hangup()
                    activity.finishActivity()
                }
            }
        } else {
            Toast.makeText(activity, resp.msg.toString(), Toast.LENGTH_SHORT).show()
            activity.mITRTCAVCall.hangup()
            activity.finishActivity()
        }
    }

    private fun handleLoadingInfo(activity: TRTCVideoCallActivity, info: LoadingInfo) {
        if (info.needLoading) {
            activity.showLoading(info.loading)
        } else {
            activity.showLoading(false)
        }
    }

    /**
     * Checks the video state after billing confirms the call. Depending on what is missing, it
     * asks the peer to restart its camera or restarts the local one.
     */
    private fun checkVideoNormal() {
        val videoCount = mBinding?.tRTCVideoLayoutManager?.getmCount() ?: 1
        val otherVisible = mBinding?.tRTCVideoLayoutManager?.findCloudViewView(
            mOppositeUserModel.userId ?: ""
        )?.let { it.visibility == View.VISIBLE }
        val mineVisible = mBinding?.tRTCVideoLayoutManager?.findCloudViewView(
            mSelfModel.userId ?: ""
        )?.let { it.visibility == View.VISIBLE }
        LgU.d(
            TAG,
            "checkVideoNormal  videoCount:$videoCount  otherVideoVisible:$otherVisible mineVideoVisible:$mineVisible"
        )
        // Reads the device-wide first-call flag and clears it at once, so only the very first
        // checked call takes the branch below.
        val firstMaleCallOther = SpUtils.getBoolean("first_male_call_other", true)
        SpUtils.put("first_male_call_other", false)
        // With fewer than two views, or on that first call, the male side of room types 4 and 2
        // asks the peer to restart its camera, and the check stops.
        if (videoCount < 2 || firstMaleCallOther) {
            if ((tCallType == 4 || tCallType == 2) && myInfo.sex == 1) {
                sendCustomeAVMsg()
            }
            return
        }
        // A missing or hidden peer view triggers the same request, but only for room type 4.
        if (otherVisible != true) {
            if (tCallType == 4 && myInfo.sex == 1) {
                sendCustomeAVMsg()
            }
            return
        }
        // Both views present but the local one hidden: the local camera restarts.
        if (mineVisible != true) {
            restartCamera()
        }
    }

    /**
     * Dispatches taps on the call controls; each toggle keeps its own flag and icons in step.
     */
    override fun click(view: View) {
        val mBinding = mBinding ?: return
        when (view) {
            mBinding.tvHangup -> { //hang up the ongoing call
                mITRTCAVCall.hangup()
                // Hangs up now and finishes after 500 ms, unless the screen has been destroyed by
                // then.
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
                    mBinding.tvCamera.setCompoundDrawables(null, cameraClose,null,null)
                } else {
                    mITRTCAVCall.openCamera(isFrontCamera, myVideoView)
                    MhDataManager.getInstance().create(mContext)
                    mBinding.tvCamera.setCompoundDrawables(null, cameraOpen,null,null)
                }
            }
            // Uses the same isCloseCamera as tvCamera and updates both buttons' icons. Reopening
            // renders into the outgoing preview while it is shown, otherwise into the local call
            // view.
            mBinding.tvCloseCamera -> { //camera
                isCloseCamera = !isCloseCamera
                if (isCloseCamera) { //camera now closed
                    mBinding.tvCloseCamera.text = "开启摄像头"
                    mITRTCAVCall.closeCamera()
                    mBinding.tvCloseCamera.setCompoundDrawables(null, bottomCameraClose,null,null)
                    mBinding.tvCamera.setCompoundDrawables(null, cameraClose,null,null)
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
                    mBinding.tvCloseCamera.setCompoundDrawables(null, bottomCameraOpen,null,null)
                    mBinding.tvCamera.setCompoundDrawables(null, cameraOpen,null,null)
                }
            }
            mBinding.tvMic -> { //mute/unmute
                isMuteMic = !isMuteMic
                mITRTCAVCall.setMicMute(isMuteMic)
                mBinding.tvMic.setCompoundDrawables(null, if (isMuteMic) micClose else micOpen,null,null)
                showToast(getString(if (isMuteMic) R.string.open_silent else R.string.close_silent))
            }
            mBinding.tvSpeaker -> { //speaker (hands free)
                isSpeaker = !isSpeaker
                mITRTCAVCall.setHandsFree(isSpeaker)
                mBinding.tvSpeaker.setCompoundDrawables(null, if (isSpeaker) speakerOpen else speakerClose,null,null)
                showToast(getString(if (isSpeaker) R.string.use_speakers else R.string.use_handset))
            }
            // Both recharge buttons load package type 1, whose reply leads to the first-recharge
            // or recharge dialog.
            mBinding.tvRecharge, mBinding.tvRecharge1 -> {//recharge
                mCommonViewModel.requestGoldQueryList(1)
            }
            mBinding.tvBeauty,mBinding.tvBeautyMatching -> {//beauty
                mBinding.meiHuBeautyControl.visibility = View.VISIBLE
            }

            // Asks for confirmation first. Choice 2 stops vibration, hangs up, posts the room id
            // for a user with sex 2, and finishes after 500 ms.
            mBinding.ivHangup -> {
                PublicDialog(mContext,{
                    when(it){
                        2->{
                            ShockUtil.VibrateCancle()
                            mITRTCAVCall.hangup()
                            if (myInfo.sex == 2)
                                LiveEventBus.get<Any>("Women_hangup_room").post(roomId)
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

    /**
     * Starts the once-per-second timer at most once. Time is measured from the SDK's connect
     * timestamp when it has one, so a reopened screen continues the running time.
     */
    private fun showTimeCount() {
        if (mTimeRunnable != null) return
        mTimeCount = 0
        // Anchor duration to SDK's connected monotonic timestamp when available.
        mCallStartElapsedRealtime =
            mITRTCAVCall.callConnectedElapsedRealtime.takeIf { it > 0L } ?: SystemClock.elapsedRealtime()
        mBinding?.tvTime.also { it?.text = getShowTime(mTimeCount) }
        if (mTimeRunnable == null) {
            mTimeRunnable = Runnable {
                // Seconds since connect from the monotonic clock. For example, a start 125 500 ms
                // ago gives 125, shown as "02:05".
                val elapsedSec = ((SystemClock.elapsedRealtime() - mCallStartElapsedRealtime) / 1000L).toInt()
                mTimeCount = elapsedSec.coerceAtLeast(mTimeCount)
                loge("calltime", "mTimeCount1 $mTimeCount")
                consumeTime = mTimeCount / 60
                mBinding?.also {
                    // The timer runs on the background thread, so the label and the billing checks
                    // move to the main thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        it.tvTime.text = getShowTime(mTimeCount)
                        // CallBillingCoordinator bills the call and refreshes the balance; this path only without its session
                        if (mBillingCoordinator.currentState().sessionId.isBlank()) {
                            processCallerBillingIfDue()
                            refreshMaleCalleeBalanceIfDue()
                        }
                    }
                }
                // Re-posts through mTimeRunnable; once stopTimeCount sets it to null, the running
                // tick does not post again.
                mTimeRunnable?.apply {
                    mTimeHandler?.postDelayed(this, 1000)
                }
            }
        }
        // First tick one second after start.
        mTimeRunnable?.apply {
            loge("calltime", "postDelayed 2 1000")
            mTimeHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * Removes the pending tick and clears the runnable, which also stops any tick already running
     * from re-posting.
     */
    private fun stopTimeCount() {
        mTimeRunnable?.apply {
            mTimeHandler?.removeCallbacks(this)
        }
        mTimeRunnable = null
    }

    /**
     * Caller-side billing, run each second when the coordinator has no session. It works out the
     * minute now due and claims each unbilled minute in the shared tracker. Each minute it claims
     * is sent once, and minutes that come due while the link is down are held back.
     */
    private fun processCallerBillingIfDue() {
        if (mCallEnding) return
        if (mCallType != 2) return
        if (mTimeCount < 1) return

        // A minute is due as soon as its first second starts. For example, 1 to 60 s gives minute
        // 1, and 61 s gives minute 2.
        val billingMinute = (mTimeCount - 1) / 60 + 1
        val sessionId = billingSessionId()
        mLastRequestedBillingMinute =
            CallBillingSessionTracker.getLastClaimedBillingMinute(sessionId)
        if (billingMinute <= mLastRequestedBillingMinute) return
        // Connection state 2 means connected.
        val ready = !mITRTCAVCall.isLocalConnectionUnavailable &&
                mITRTCAVCall.callConnectionState == 2
        // While disconnected, only the minute is recorded; the next tick with a connection sends
        // the whole range.
        if (!ready) {
            mPendingBillingMinute = billingMinute
            return
        }
        // Claiming through the tracker lets only one sender bill a given minute of the session, so
        // a second claim of the same minute sends nothing.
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

        // Slots start at 10 s. For example, 10 to 69 s is slot 1 and 70 s is slot 2, so each slot
        // refreshes once.
        val elapsedMinuteForRefresh = (mTimeCount - 10) / 60 + 1
        if (elapsedMinuteForRefresh <= mLastMaleCalleeBalanceRefreshMinute) return
        mLastMaleCalleeBalanceRefreshMinute = elapsedMinuteForRefresh

        // The request runs on the main thread and is dropped if the call ended in the meantime.
        runOnUiThread {
            if (mCallEnding || isFinishing || isDestroyed) return@runOnUiThread
            mCommonViewModel.requestCheckBalanceGold(false)
        }
    }

    /**
     * After a reconnect the male callee's current minute may refresh again, but not before 3 s
     * have passed.
     */
    private fun prepareMaleCalleeBalanceRefreshAfterReconnect() {
        if (mCallType != 1) return
        if (myInfo.sex != 1) return

        // For example, mTimeCount 130 gives minute 3, so the stored slot is lowered to at most 2
        // and the next slot check at 130 s refreshes again.
        val lastConnectedMinute = if (mTimeCount > 0) (mTimeCount - 1) / 60 + 1 else 0
        if (lastConnectedMinute > 0) {
            mLastMaleCalleeBalanceRefreshMinute =
                min(mLastMaleCalleeBalanceRefreshMinute, lastConnectedMinute - 1)
        }

        val requestDelayElapsed = SystemClock.elapsedRealtime() + 3000L
        mMaleCalleeBalanceRefreshNotBeforeElapsed = requestDelayElapsed
    }


    /**
     * 发送扣费请求
     */
    private fun sendBillingMinute(minute: Int) {
        if (minute <= mLastRequestedBillingMinute) return
        mLastRequestedBillingMinute = minute
        // A minute sent again reuses the count it got first; a new minute takes the next value of
        // callCount.
        val callCountForMinute = mBillingCallCountByMinute.getOrPut(minute) { ++callCount }
        // The answering side bills itself from the peer and the dialing side the other way around,
        // so the to and from ids swap with mCallType.
        val mUserToId = if (mCallType == 1) {
            mOppositeUserModel.userId.toInt()
        } else {
            mSelfModel.userId.toInt()
        }
        val mFromId = if (mCallType == 1) {
            mSelfModel.userId.toInt()
        } else {
            mOppositeUserModel.userId.toInt()
        }
        if (mIsPreferential) {
            mViewModel.requestCallHeartBeatPreferential(roomId, mUserToId, mFromId, callCountForMinute, 2)
        } else {
            mViewModel.requestDeduckFee(roomId, mUserToId, mFromId, callCountForMinute, tCallType)
        }
    }

    // 连接不可用时，释放最后申请的计费分钟，并记为待发送。
    private fun deferBillingForReconnect(): Boolean {
        // Only the dialing side with a minute in flight can defer. If the link is down, that
        // minute is released in the tracker so a later pass can claim it again, and the local
        // claimed minute is reset to what the tracker reports.
        if (mCallType == 2 && mLastRequestedBillingMinute > 0) {
            val call = mITRTCAVCall
            val releasedMinute = mLastRequestedBillingMinute
            val connectionState = call.getCallConnectionState()
            val unavailable = call.isLocalConnectionUnavailable()
            if (unavailable || connectionState != AUDIO_CALL_CONNECTION_CONNECTED) {
                val callId = billingSessionId()
                // 回退到最后确认的分钟，未发送的分钟留待之后发送
                CallBillingSessionTracker.releaseBillingMinute(callId, releasedMinute)
                mLastRequestedBillingMinute = CallBillingSessionTracker.getLastClaimedBillingMinute(callId)
                mPendingBillingMinute = maxOf(mPendingBillingMinute, mLastRequestedBillingMinute)
                return true
            }
        }
        return false
    }

    /**
     * Uses the SDK call id when it is not blank; otherwise the id is built from room, own id and
     * peer id, e.g. "501:12:34".
     */
    private fun billingSessionId(): String {
        val callSessionId = mITRTCAVCall.getCallId()?.takeIf { it.isNotBlank() }
        return callSessionId ?: "$roomId:${mSelfModel.userId}:${mOppositeUserModel.userId}"
    }

    /**
     * Stores the countdown locally. Only the dialing side also sends it to the peer. An inactive
     * countdown always has end second 0.
     */
    private fun updateBalanceCountdown(active: Boolean, feeUserId: Int, endCallSecond: Int = 0) {
        mBillingFeeUserId = feeUserId
        noHaveMinute = active
        endMinute = if (active) endCallSecond else 0
        if (mCallType == 2) {
            publishBalanceCountdown(active, feeUserId, endMinute)
        }
    }

    /**
     * Sends the countdown to the peer as a sync message unless it matches the last one sent on
     * kind, active flag, payer and end second. Each new message gets the next sequence number and
     * the current call second.
     */
    private fun publishBalanceCountdown(active: Boolean, feeUserId: Int, endCallSecond: Int) {
        val safeEndCallSecond = if (active) endCallSecond else 0
        val lastSyncMessage = mLastBillingSyncMessage
        if (
            lastSyncMessage != null &&
            lastSyncMessage.kind == "balance_countdown" &&
            lastSyncMessage.active == active &&
            lastSyncMessage.feeUserId == feeUserId &&
            lastSyncMessage.endCallSecond == safeEndCallSecond
        ) {
            return
        }
        val syncMessage = CallBillingSyncMessage(
            kind = "balance_countdown",
            callId = mITRTCAVCall.getCallId() ?: "",
            roomId = roomId,
            sequence = ++mBillingSyncSequence,
            feeUserId = feeUserId,
            sentCallSecond = mTimeCount,
            endCallSecond = safeEndCallSecond,
            active = active
        )
        mLastBillingSyncMessage = syncMessage
        sendBillingSyncMessage(syncMessage)
    }

    private fun applyRemoteBalanceCountdown(syncMessage: CallBillingSyncMessage) {
        mBillingFeeUserId = syncMessage.feeUserId
        if (!syncMessage.active) {
            noHaveMinute = false
            endMinute = 0
            return
        }
        val senderCallSecond = maxOf(mTimeCount, syncMessage.sentCallSecond)
        val remainingSeconds = (syncMessage.endCallSecond - senderCallSecond).coerceAtLeast(0)
        endMinute = mTimeCount + remainingSeconds
        noHaveMinute = true
    }

    /**
     * Sends only while the link is connected and returns false otherwise. The JSON goes out as
     * command 7 with reliable and ordered delivery.
     */
    private fun sendBillingSyncMessage(syncMessage: CallBillingSyncMessage): Boolean {
        val call = mITRTCAVCall
        if (call.isLocalConnectionUnavailable() || call.getCallConnectionState() != AUDIO_CALL_CONNECTION_CONNECTED) return false
        return call.getTRTCCloud().sendCustomCmdMsg(
            7,
            gson.toJson(syncMessage).toByteArray(),
            true,
            true
        )
    }

    private fun resendBillingSyncState() {
        val lastSyncMessage = mLastBillingSyncMessage
        if (mCallType == 2 && lastSyncMessage != null) {
            sendBillingSyncMessage(lastSyncMessage.copy(sentCallSecond = mTimeCount))
        }
        mPendingRechargeSyncMessage?.let { syncMessage ->
            if (sendBillingSyncMessage(syncMessage.copy(sentCallSecond = mTimeCount))) {
                mPendingRechargeSyncMessage = null
            }
        }
    }

    private fun handleBillingSyncMessage(senderUserId: String?, message: ByteArray?) {
        val messageText = message ?: return
        if (senderUserId.isNullOrBlank() || messageText.isEmpty() || !::mOppositeUserModel.isInitialized || senderUserId != mOppositeUserModel.userId) return

        val syncMessage = runCatching {
            gson.fromJson(String(messageText), CallBillingSyncMessage::class.java)
        }.getOrNull() ?: return
        if (syncMessage.roomId != roomId) return

        val currentCallId = mITRTCAVCall.getCallId() ?: ""
        if (syncMessage.callId.isNotBlank() && currentCallId.isNotBlank() && syncMessage.callId != currentCallId) return

        runOnUiThread {
            when (syncMessage.kind) {
                "balance_countdown" -> {
                    if (
                        mCallType == 1 &&
                        syncMessage.sequence > mLastReceivedBillingSyncSequence
                    ) {
                        mLastReceivedBillingSyncSequence = syncMessage.sequence
                        applyRemoteBalanceCountdown(syncMessage)
                    }
                }
                "recharge_confirmed" -> {
                    // 仅当发送方就是付费用户时，才清除倒计时状态。
                    if (mCallType == 2 && syncMessage.feeUserId > 0 && senderUserId.toIntOrNull() == syncMessage.feeUserId) {
                        updateBalanceCountdown(active = false, feeUserId = syncMessage.feeUserId)
                    }
                }
            }
        }
    }

    /**
     * Tells the coordinator the logged-in user has recharged; handleBalanceResult calls this after
     * a payment.
     */
    private fun confirmRechargeBalanceRefresh() {
        mBillingCoordinator.confirmRecharge(loginInfo.userId)
    }

    /**
     * Shows name, city and age, with hidden parts collapsed. The name falls back to the call
     * model's user name. The block fades in over 180 ms the first time, and only after the calling
     * view has started.
     */
    private fun bindCallUserInfo() {
        val rawName = if (::mOppositeUserModel.isInitialized) mOppositeUserModel.userName.orEmpty().trim() else ""
        val displayName = mCallDisplayName.ifBlank { rawName }
        val city = mCallDisplayCity
        val age = if (mCallDisplayAge > 0) "${mCallDisplayAge}岁" else ""
        val hasName = displayName.isNotBlank()
        val hasCity = city.isNotBlank()
        val hasAge = age.isNotBlank()
        val hasMeta = hasCity || hasAge

        mBinding?.apply {
            tvName.text = displayName
            tvName.isVisible = hasName

            ivCallLocation.isVisible = hasCity
            tvCallCity.text = city
            tvCallCity.isVisible = hasCity
            tvCallSeparator.isVisible = hasCity && hasAge
            tvCallAge.text = age
            tvCallAge.isVisible = hasAge
            viewCallInfoGap.isVisible = hasName && hasMeta
            llCallMeta.isVisible = hasMeta

            // Before the call UI starts, or with nothing to show, the block stays hidden and any
            // running fade is cancelled.
            if (mCallUiStarted && (hasName || hasMeta)) {
                if (!llUserInfo.isVisible) {
                    llUserInfo.alpha = 0f
                    llUserInfo.isVisible = true
                    llUserInfo.animate().alpha(1f).setDuration(180).start()
                }
            } else {
                llUserInfo.animate().cancel()
                llUserInfo.isVisible = false
            }
        }
    }


    // Formats a number of seconds as mm:ss
    fun getShowTime(count: Int): String {

        // Minutes and seconds, zero-padded to two digits. For example, 125 gives "02:05" and 3 725
        // gives "62:05".
        return String.format("%02d:%02d", count / 60, count % 60)

    }



    /**
     * Switches the screen to the local camera preview while dialing: the pre-call video and covers
     * are hidden. The camera opens in the preview view unless it was turned off.
     */
    fun showOutgoingPreview() {

        mShowingOutgoingPreview = true

        mBinding?.apply {

            // Only the local camera preview is shown while the call is outgoing.

            mVideoPlayer?.stopPlay(true)
            ivDefault.visibility = View.GONE
            ivCover.visibility = View.GONE
            tXCloudVideoView.visibility = View.GONE
            outgoingPreviewView.visibility = View.VISIBLE

            clCall.visibility = View.VISIBLE



            if (!isCloseCamera) {

                mITRTCAVCall.openCamera(isFrontCamera, outgoingPreviewView)

            }

        }

    }



    /**
     * Switches from ringing to the connected call, at most once. It stops the ringtone and moves
     * the camera to the call view, then asks for room time and cp. Finally it starts or attaches
     * the billing coordinator and starts the timer.
     */
    private fun showCallingView() {

        if (mCallUiStarted) {

            return

        }

        mCallUiStarted = true

        bindCallUserInfo()

        mVideoPlayer?.stopPlay(true)

        mConnectionPrompt.hide()

        // Takes the SDK's current state, so the next connection callback compares against it.
        mConnectionState = mITRTCAVCall.callConnectionState



        mBinding?.apply {

            trickForFirstVideoError()

            tvBalance.visibility = View.VISIBLE

            tvRecharge1.visibility = View.VISIBLE

            tvTitle.text = ""

            ivRight.visibility = View.GONE

            mediaPlayer?.stop()

            mediaPlayer?.release()

            mediaPlayer = null

            // The camera has to move from the preview view to myVideoView, otherwise the local
            // window in the call would stay empty.
            if (mShowingOutgoingPreview) {

                mShowingOutgoingPreview = false

                outgoingPreviewView.visibility = View.GONE

                // Move the local camera from the preview view to the call view
                if (!isCloseCamera) {

                    mITRTCAVCall.openCamera(isFrontCamera, myVideoView)

                }

            }

            clCall.visibility = View.GONE

            // The room id is read again here, so restored and answered calls have it too.
            roomId = mITRTCAVCall.roomId

            if (!mRestoringActiveCall) {

                mViewModel.requestGetCallRoomTime(roomId.toString())

            }

            // The answering side is the cp receiver and the peer the sender; dialing swaps them.
            if (mCallType == 1) {

                getCpBean.receiverUserID = mSelfModel.userId

                getCpBean.senderUserID = mOppositeUserModel.userId

            } else {

                getCpBean.receiverUserID = mOppositeUserModel.userId

                getCpBean.senderUserID = mSelfModel.userId

            }

            mCommonViewModel.requestGetUserCP(mOppositeUserModel.userId.toInt())

            // The coordinator is keyed by the SDK call id and gets room, both user ids, sex, both
            // call types, the fixed value 2, preferential mode, free cards and sweet-card
            // discount.
            mBillingCoordinator.startOrAttach(

                mITRTCAVCall,

                CallBillingCoordinator.Config(

                    mITRTCAVCall.callId ?: "",

                    roomId,

                    mSelfModel.userId.toInt(),

                    mOppositeUserModel.userId.toInt(),

                    myInfo.sex,

                    mCallType,

                    tCallType,

                    2,

                    mIsPreferential,

                    cardCount,

                    mCallSweetDiscount

                )

            )

            // From here on the coordinator's state reaches the activity's billing fields through
            // mBillingUiListener.
            mBillingCoordinator.attach(mBillingUiListener)

            showTimeCount()

        }

    }



    /**
     * Tells the shared SDK instance that a call screen is finishing, so a new answer screen opened
     * before that completes closes itself in initData.
     */
    fun finishActivity() {

        val callImpl = TRTCAVCallImpl.sharedInstance(mContext) as TRTCAVCallImpl

        callImpl.setWaitingLastActivityFinished(true)

        finish()

    }



    /**
     * Closes the camera and reopens it after 850 ms into the local call view, unless the screen
     * has been destroyed.
     */
    private fun restartCamera() {

        mITRTCAVCall.closeCamera()

        // Reopen the camera after a short delay
        Handler(Looper.getMainLooper()).postDelayed({

            if (isDestroyed) {

                return@postDelayed

            }

            mITRTCAVCall.openCamera(isFrontCamera, myVideoView)

            MhDataManager.getInstance().create(mContext)
        }, 850)

    }



    /**
     * Sends command 5 to the peer over the SDK's custom channel; the receiver only checks the
     * command id, not the payload.
     */
    private fun sendCustomeAVMsg() {

        try {

            val cmdID = 5

            val data = ("Hello Word").toByteArray(charset("UTF-8"))

            DemoLog.d("xxlfc", "1 sendCustomeAVMsg cmdID:$cmdID, data:$data")

            mITRTCAVCall.trtcCloud?.sendCustomCmdMsg(cmdID, data, true, true)

            Log.d("xxlfc", "2 sendCustomeAVMsg cmdID:$cmdID, data:$data")

        } catch (e: UnsupportedEncodingException) {

            Log.d("xxlfc", "sendCustomeAVMsg   Exception    e:" + e)

            e.printStackTrace()

        }

    }



    // 处理远端用户进房
    private fun dealOnUserEnter(strUserId: String, strFrom: String = "") {

        // Marks the remote user as entered and, if the link is connected, shows the calling view.
        // It then creates a placeholder model, binds the video and fetches the real profile.
        isRemoteUserEnterRoom = 1

        DemoLog.d("--xxlfc", "33 isRemoteUserEnterRoom: $isRemoteUserEnterRoom  userId $strUserId")

        runOnUiThread {

            if (mITRTCAVCall.callConnectionState == 2) {

                showCallingView()

            }

            // Placeholder until the profile arrives: the user id doubles as the name and the
            // avatar is empty.
            val userModel = UserModel()

            userModel.userId = strUserId

            userModel.phone = ""

            userModel.userName = strUserId

            userModel.userAvatar = ""

            mCallUserModelMap[userModel.userId] = userModel

            val videoLayout = addUserToManager(userModel, "2--dealOnUserEnter--$strFrom")

            if (videoLayout != null) {

                DemoLog.d("--xxlfc", "44 isRemoteUserEnterRoom: videoLayout$videoLayout")

                // 远端有画面时开始拉取远端视频
                val hasVideo = mITRTCAVCall.isRemoteVideoAvailable(strUserId)

                // Remote video starts only if the SDK already reports it; later changes arrive
                // through onUserVideoAvailable.
                videoLayout.setVideoAvailable(hasVideo)

                if (hasVideo) {

                    mITRTCAVCall.startRemoteView(strUserId, videoLayout.videoView)

                }

                ProfileManager.getInstance().getUserInfoByUserId(strUserId, object : ProfileManager.GetUserInfoCallback {

                    override fun onSuccess(model: UserModel) {

                        // The profile is written only into an entry still in the map; if the user
                        // was removed by then, the result is dropped.
                        val cachedModel = mCallUserModelMap[strUserId] ?: return

                        cachedModel.userName = model.userName

                        cachedModel.userAvatar = model.userAvatar

                    }

                    override fun onFailed(code: Int, msg: String) {
                    }

                })

            }

        }

    }

    /**
     * A restored call with a peer id goes through the normal entry path; without an id it only
     * opens the calling view.
     */
    private fun restoreActiveRemoteUser() {
        val restoredUserId = mOppositeUserModel.userId.orEmpty()
        if (restoredUserId.isEmpty()) {
            isRemoteUserEnterRoom = 1
            showCallingView()
        } else {
            dealOnUserEnter(restoredUserId, "restore-active-call")
        }
    }

    /**
     * Sends a type "1" tip message carrying the current cp and member level; the caller decides
     * the direction.
     */
    private fun sendChatTip(message: String, fromAccount:String, toAccount:String) {
        chatJsonBean.cp = getCpBean.cp.toString()
        IMTipSender.sendChatTip(fromAccount,toAccount, message, "1",
            null, 0, null, chatJsonBean.id, chatJsonBean.name,
            loginInfo.lvMember.toString(), chatJsonBean.cp)
    }
    /**
     * Sends the gift invite from the logged-in user to the peer, with the gift details and the
     * server order number.
     */
    private fun sendInviteGift(giftBean: GiftBean, giftNumber: Int, orderNo: String) {
        chatJsonBean.cp = getCpBean.cp.toString()
        IMTipSender.sendInviteGift(
            loginInfo.userId.toString(),mOppositeUserModel.userId,
            giftBean.id,giftBean.type.toString(),giftBean.name,giftBean.animation,
            giftBean.iconUrl,giftNumber,giftBean.goldCount.toString(),
            giftBean.amt.toString(), loginInfo.userId.toString(), orderNo,
            chatJsonBean.id, chatJsonBean.name,
            loginInfo.lvMember.toString(), chatJsonBean.cp
        )
    }
    /**
     * Sends a type "5" tip from the peer to the logged-in user, naming the gift and count.
     */
    private fun sendInviteGiftTip(giftBean: GiftBean, giftNumber: Int) {
        chatJsonBean.cp = getCpBean.cp.toString()
        IMTipSender.sendChatTip(mOppositeUserModel.userId, loginInfo.userId.toString(), "", "5",
            giftBean.name, giftNumber, null, chatJsonBean.id, chatJsonBean.name, loginInfo.lvMember.toString(), chatJsonBean.cp)
    }
    /**
     * Returns the user's existing layout or allocates one, then sets name and avatar; null when
     * the binding or the allocation is missing. An empty avatar keeps the layout's current image.
     */
    private fun addUserToManager(userModel: UserModel, strFrom:String):TRTCVideoLayout? {
        DemoLog.d("--sslfc", "addUserToManager-- "+userModel+"  strFrom: "+strFrom)
        val manager: TRTCVideoLayoutManager = mBinding?.tRTCVideoLayoutManager ?: return null
        var layout = manager.findCloudViewView(userModel.userId)
        if (null == layout) {
            layout = manager.allocCloudVideoView(userModel.userId)
        }
        if (layout == null) return null
        //设置昵称
        layout.userNameTv.text = userModel.userName
        //设置头像
        if (!TextUtils.isEmpty(userModel.userAvatar)) {
            loadImage( mContext,layout.headImg, userModel.userAvatar, R.drawable.ic_head_default)
        }
        return layout
    }
    /**
     * Back never closes the screen directly; only the confirm choice 2 hangs up and finishes.
     */
    override fun onBackPressed() {
        PublicDialog(mContext) { type ->
            if (type == 2) {
                mITRTCAVCall.hangup()
                finishActivity()
            }
        }.setTitle("提示").setContent("您是否结束当前通话").show()
    }
    /**
     * Opens the gift dialog. Direct gifts and gift invites both pass the two-way blacklist check
     * first, and invites also need cp of at least 50.
     */
    private fun openSendGiftDialog() {
        giftBottomDialog = GiftBottomEqualDialog(mContext, userBeanBalance,false, { page ->
            mCommonViewModel.requestGetGiftConf(page)
        }, { giftBean, number ->
            myGiftBean = giftBean
            myGiftNumber = number
            // myGiftBean and myGiftNumber are set before the check, because the order reply
            // handlers read them.
            runAfterGiftBlacklistCheck { sendCustomGiftIM(number, giftBean) }

        }, {
            mCommonViewModel.requestGoldQueryList(1)
        }, {
        },{
            // Below 50, a toast and a chat tip explain the limit and the dialog closes; the invite
            // dialog is not opened.
            if (getCpBean.cp < 50){
                showToast("亲密度不足50℃无法使用邀请送礼功能")
                sendChatTip("亲密度不足50℃无法使用邀请送礼功能",mOppositeUserModel.userId, loginInfo.userId.toString())
                giftBottomDialog?.dismiss()
            }else
            {
                inviteGiftBottomDialog= InviteGiftBottomDialog(mContext,{ giftBean ->
                    myGiftBean = giftBean
                },{ inviteGiftBeanItem, number ->
                    runAfterGiftBlacklistCheck {
                        inviteGiftBean = inviteGiftBeanItem
                        inviteGiftNumber = number
                        mCommonViewModel.getSendInviteGiftNew(inviteGiftBeanItem.id, number)
                        inviteGiftBottomDialog?.dismiss()
                    }
                })
                inviteGiftBottomDialog?.show()
            }
        },{ VipGiftTipDialog(mContext, {
        }).show() } )
        giftBottomDialog?.show()
    }
    /**
     * 送礼等操作前保证未拉黑对方、对方未拉黑本人。
     */
    fun runAfterGiftBlacklistCheck(action: () -> Unit) {
        // Runs the action only after checking that neither side has blocked the other. A second
        // call while a check is running, or a blank peer id, only shows a toast.
        if (giftBlacklistCheckInFlight) {
            ToastUtil.show("正在校验拉黑状态，请稍候")
            return
        }
        val peer = mOppositeUserModel.userId ?: ""
        if (peer.isBlank()) {
            ToastUtil.show("拉黑状态校验失败，请稍后重试")
            return
        }
        // The flag is cleared on the main thread before the code is handled: 0 runs the action, 1
        // and 2 name which side blocked, anything else asks to retry.
        giftBlacklistCheckInFlight = true
        BlacklistInteractionChecker.checkBothDirectionsBeforeSensitiveAction(peer) { code, _, _ ->
            runOnUiThread {
                giftBlacklistCheckInFlight = false
                when (code) {
                    0 -> action()
                    1 -> ToastUtil.show(
                        "发送失败，您已将对方拉黑"
                    )
                    2 -> ToastUtil.show(
                        "发送失败，对方已经将您拉黑"
                    )
                    else -> ToastUtil.show("拉黑状态校验失败，请稍后重试")
                }
            }
        }
    }

    /**
     * The total gold is the unit price times the count, e.g. 10 × 3 = 30.
     */
    private fun sendCustomGiftIM(number: Int, giftBean: GiftBean) {
        mCommonViewModel.requestCreateGiftOrder(mOppositeUserModel.userId.toInt(), number, giftBean.goldCount * number.toDouble(), 2, giftBean.id, 0)
    }

    /**
     * Downloads the peer's chat video into the app's external files download folder and plays it
     * before the call connects. It does nothing when mCallType is 2.
     */
    private fun downChatVideoMp4(chatVideo: String) {

        if(mCallType != 2) {

            val saveDir = mContext.getExternalFilesDir(null).toString() + "/download/"
            val saveName = chatVideo.getName(".mp4").toString()

            DownloadUtil.get().download2(chatVideo, saveDir, saveName, object : DownloadUtil.OnDownloadListener2 {
                override fun onDownloadSuccess(file: File?, strType: String?) {

                    // A download that completes after the call connected, or on a closing screen,
                    // is not played.
                    if (mCallUiStarted || isFinishing || isDestroyed) {
                        return
                    }

                    // Type "1" plays at once; other types start after 1500 ms.
                    if (strType == "1"){
                        mVideoPlayer?.startPlay(file?.absolutePath?:"")
                    }else{
                        Handler(Looper.getMainLooper()).postDelayed({
                            mVideoPlayer?.startPlay(file?.absolutePath?:"")
                        }, 1500)
                    }
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed(e: Exception) {
                }
            })

        }
    }
    /**
     * Opens the first-recharge offer if a package with saleType 3 and isShowSale 1 exists,
     * otherwise the general recharge dialog.
     */
    private fun showFirstRechargeDialog(list: List<GoldSetMealItemBean>) {
        var goldSetMealItemBean:GoldSetMealItemBean?=null
        // When several packages match, the last one in the list is used.
        for (i in list) {
            if (i.saleType == 3&&i.isShowSale==1)
            {
                goldSetMealItemBean = i
            }
        }
        if (null!=goldSetMealItemBean) {
            FirstRechargeDialog(mContext, goldSetMealItemBean) { dialog, index ->
                when (index) {
                    // Choice 1 pays for the offer directly, choice 2 opens the full package list.
                    1 ->
                        PayBottomDialog(mContext,goldSetMealItemBean.price.toString(),
                            arrayListOf(
                                DialogPayBean("微信支付", R.drawable.ic_pay_wechat, 1, true),
                                DialogPayBean("支付宝", R.drawable.ic_pay_alipay, 2, false)
                            ),{ payType ->
                                dialog.dismiss()
                                mCommonViewModel.createRechargeOrder(goldSetMealItemBean.price.toString(),
                                    payType,0,Constants.go_trtc_video_call_2,
                                    null,goldSetMealItemBean.saleType,goldSetMealItemBean.gold)
                            }).show()
                    2 ->
                        showRechargeDialog(list)
                    else -> {
                    }
                }
            }.show()
        }else
        {
            showRechargeDialog(list)
        }
    }


    /**
     * Each package pick stores subPayParams first, then creates the wallet order that
     * handleSubPayOrderResult turns into a payment. The balance is re-read so the dialog shows it.
     */
    private fun showRechargeDialog(list: List<GoldSetMealItemBean?>?) {
        rechargeBeanBottomDialog = RechargeBeanBottomDialog(mContext, list,
            { item, payType ->
                subPayParams = SubPayParams(loginInfo.userId, item.price, 1, "", payType)
                mCommonViewModel.requestWalletCreateOrder(item.id, payType)
            }, { })
        mCommonViewModel.requestCheckBalanceGold()
        rechargeBeanBottomDialog?.show()
    }

    /**
     * Scales the first matching avatar in from its center over 400 ms; R1AnimationListener takes
     * over when it ends.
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
     * Scales the peer's avatar in from its center. When that ends, the own avatar slides 100 dp
     * left, the peer's avatar 50 dp up and the matching icon scales in, all over 400 ms.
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
                // The listener is on the upward slide only; fillAfter keeps both avatars at their
                // end positions.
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

    /**
     * After a payment started here, it records the purchase in statistics and re-reads the
     * balance. The reply sees isPay and confirms the recharge.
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
        obj.put("BuyType", subPayParams.type)
        obj.put("MerchantOrderNo", subPayParams.merchantOrderNo)
        obj.put("PayType", subPayParams.payType)
        //通话充值
        com.lanvozo.common.utils.StatisticsUtil.uploadCLickCounts("通话充值", obj)
        com.lanvozo.common.utils.StatisticsUtil.uploadCLickDetail(obj)
        mCommonViewModel.requestCheckBalanceGold()
    }

    /**
     * Tears the call down before the activity closes. It ends the billing session, stops the
     * service and timer, closes the camera and hangs up, then posts the exit events. A call that
     * never started (result 1 or 2) keeps its billing, the hang-up and the room exit.
     */
    override fun finish() {
        DemoLog.d("xxlfc", "finish")
        // 通话未成功建立（mBlockedCallStartResult 为 1 或 2）时不结束计费、不挂断、不退出 IM 房间
        val neverStarted = mBlockedCallStartResult == 1 || mBlockedCallStartResult == 2

        if (!neverStarted) {
            mBillingCoordinator.currentState().sessionId.takeIf { it.isNotBlank() }?.let { s ->
                mBillingCoordinator.stopForCall(s)
            }
        }
        // Set before anything else is released, so a tick still running skips billing and balance
        // refresh.
        mCallEnding = true

        if (mCallForegroundServiceStarted) {
            mCallForegroundServiceStarted = false
            CallForegroundService.stop(this, mCallForegroundServiceOwnerId)
        }
        stopTimeCount()
        mConnectionPrompt.release()
        // If stopping the ring tone throws, the screen closes at once and the rest of the clean-up
        // is skipped.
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
            // The camera stays on only for result 2, where another call is already in progress;
            // result 1 still closes it.
            if (!neverStarted || mBlockedCallStartResult == 1) {
                mITRTCAVCall.closeCamera()
            }
            if (!neverStarted) {
                mITRTCAVCall.hangup()
            }
            mITRTCAVCall.removeListener(mTRTCAVCallListener)
            // A male callee in room type 2 also destroys the SDK instance and posts the room id on
            // exit.
            if (!neverStarted && myInfo.sex == 1 && tCallType == 2 && mCallType == 1) {
                mITRTCAVCall.destroy()
                LiveEventBus.get<Any>("MAN_MEETING_EXITROOM").post(roomId)
            }
        } catch (ex: Exception) {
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
            LiveEventBus.get<Any>("refreshBalance").post(null)
            //关闭 IM 房间（异常路径下同样不发布）
            if (!neverStarted) {
                LiveEventBus.get<Any>("exitIMRoom").post(roomId)
            }
            // The beauty data is kept only for result 2.
            if (mBlockedCallStartResult != 2) {
                MhDataManager.getInstance().release()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            DemoLog.d("xxlfc", "finish Exception:$ex")
        }
        super.finish()
    }

    /**
     * Detaches the billing and SDK listeners and stops the timer; these steps repeat finish's
     * clean-up and are harmless if already done. The SDK listener is removed only if initData got
     * far enough to bind the SDK.
     */
    override fun onDestroy() {
        mBillingCoordinator.detach(mBillingUiListener)
        stopTimeCount()
        if (::mITRTCAVCall.isInitialized)  mITRTCAVCall.removeListener(mTRTCAVCallListener)
        mTimeHandlerThread?.quitSafely()
        DemoLog.d("xxlfc", "onDestroy")
        try {
            // 清空快速约会匹配到的用户 ID
            if (tCallType == 1 || tCallType == 2) {
                // Room types 1 and 2 reset the quick-dating winner id to 0 when the screen is
                // destroyed.
                NetWorkConstants.setQuickDating_WINNER_Id(0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            DemoLog.d("xxlfc", "onDestroy Exception:$ex")
        }
        super.onDestroy()
    }
}

/**
 * SDK connection state meaning connected, as in the state 2 branch of
 * onCallConnectionStateChanged.
 */
private const val AUDIO_CALL_CONNECTION_CONNECTED = 2
