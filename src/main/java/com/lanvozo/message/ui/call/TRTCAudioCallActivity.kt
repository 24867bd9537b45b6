/*
 * Runs a one-to-one voice call through the shared TRTCAVCallImpl instance. initData reads the
 * extras, picks the partner's UserModel, shows the name, avatar and price, and registers the call
 * listener. It then either accepts an invitation, or dials and reports the room to the server.
 * Connection-state callbacks update the tip; reaching state 2 runs showCallingView once, which
 * starts or attaches CallBillingCoordinator and a one-second timer that renders the stored billing
 * UiState. finish() is the teardown path and guards it with mCallStarted so it runs once, while
 * onDestroy detaches the billing listener.
 */
package com.lanvozo.message.ui.call

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.showMoney
import com.lanvozo.message.R
import com.lanvozo.message.bean.AVFitBean
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.databinding.ActivityTrtcAudioBinding
import com.lanvozo.message.viewModel.MessageViewModel
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.CallForegroundService
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallImpl
import com.tencent.liteav.model.TRTCAVCallListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 1v1语音通话: callType 2 dials user_model (or, with avCallMatching, the quick match's user), callType 1
 * answers beingcall_user_model's invitation CallInviteId. CallBillingCoordinator bills it once connected.
 */
@Route(path = "/message/TRTCAudioCallActivity")
class TRTCAudioCallActivity : BaseActivity<ActivityTrtcAudioBinding>() {
    /**
     * Assigned only in initData after the extras check, so finish() tests isInitialized before
     * removing the listener.
     */
    lateinit var mITRTCAVCall: ITRTCAVCall
    private lateinit var mOppositeUserModel: UserModel
    private val mViewModel by viewModel<MessageViewModel>()
    private val mBillingCoordinator by inject<CallBillingCoordinator>()
    private val mTimeHandler = Handler(Looper.getMainLooper())
    var mCallType = 1
    /**
     * Room type sent with room creation and with billing; it is 3 when the extra is absent.
     */
    private var tCallType = 3
    /**
     * Above zero, the price is struck through; the count also goes to room creation and to
     * billing.
     */
    private var cardCount = 0
    private var mIsPreferential = false
    private var mCallSweetDiscount = 0
    /**
     * True only after accept or call succeeded. finish() resets it before hanging up, so a second
     * finish skips the teardown and a failed start never hangs up.
     */
    private var mCallStarted = false
    /** This screen's owner id for the call notification (voice mode), held while its call runs. */
    private val mCallForegroundServiceOwnerId = TRTCAudioCallActivity::class.java.name + ":" + System.identityHashCode(this)
    /**
     * showCallingView can be reached from initData and from each state-2 callback; this flag lets
     * billing and the timer start only once.
     */
    private var mCallUiStarted = false
    private var isMuteMic = false
    private var isSpeaker = true
    /**
     * Latest billing state pushed by the coordinator; the timer reads it on each tick instead of
     * redrawing on every push.
     */
    var mBillingState = CallBillingCoordinator.UiState()

    private val mBillingUiListener = object : CallBillingCoordinator.UiListener {
        override fun onBillingStateChanged(state: CallBillingCoordinator.UiState) {
            mBillingState = state
        }

        // The when expression is the toast text, so it must cover every TerminationReason; each
        // case then ends the call through finish().
        override fun onBillingTerminated(reason: CallBillingCoordinator.TerminationReason, message: String?) {
            showToast(
                when (reason) {
                    CallBillingCoordinator.TerminationReason.NETWORK_ERROR -> "网络异常，通话已结束"
                    // The server's message is used whenever it has non-blank text.
                    CallBillingCoordinator.TerminationReason.CHECK_FAILED -> message?.takeIf { it.isNotBlank() } ?: "金币不足，已自动挂断"
                    CallBillingCoordinator.TerminationReason.INSUFFICIENT_BALANCE -> if (myInfo.sex == 2) "对方金币不足，已自动挂断" else "金币不足，已自动挂断"
                }
            )
            finish()
        }

        override fun onBalanceRefreshRequested() {}
        override fun onCpChanged(cp: Double) {}
        override fun onVideoCheckSucceeded() {}
    }

    private val mTRTCAVCallListener = object : TRTCAVCallListener {
        override fun onEnterRoomResult(success: Boolean, errorCode: Int) {
            if (!success) {
                showToast("连接失败[$errorCode]")
                finish()
            }
        }

        // States other than 1 to 4 change nothing on screen.
        override fun onCallConnectionStateChanged(state: Int, userId: String?) {
            when (state) {
                1 -> showTip("正在连接…")
                2 -> showCallingView()
                3 -> showTip("网络异常，正在重连…")
                4 -> showTip("对方网络异常，正在重连…")
            }
        }

        // Every error ends the screen; code 20007 gets its own text, and other codes show the code
        // and the message.
        override fun onError(code: Int, msg: String) {
            showToast(if (code == 20007) "发起通话失败，对方已经将您拉黑" else getString(R.string.send_error) + "[" + code + "]:" + msg)
            finish()
        }

        // These four callbacks only toast and do not finish the screen themselves.
        override fun onReject(userId: String) = showToast(mOppositeUserModel.userName + getString(R.string.reject_calls))
        override fun onRejectForInsufficientBalance(userId: String) = showToast("对方金币不足，已自动挂断")
        override fun onNoResp(userId: String) = showToast(mOppositeUserModel.userName + getString(R.string.no_response))
        override fun onLineBusy(userId: String) = showToast(mOppositeUserModel.userName + getString(R.string.line_busy))

        override fun onCallingCancel() {
            showToast(mOppositeUserModel.userName + getString(R.string.cancel_calling))
            finish()
        }

        override fun onCallingTimeout() {
            showToast(mOppositeUserModel.userName + getString(R.string.call_time_out))
            finish()
        }

        override fun onCallEnd() = finish()
        override fun onExitRoom() = finish()
    }

    /** The call time and, when the payer's gold runs short, the seconds left. */
    private val mTimeRunnable = object : Runnable {
        override fun run() {
            // Zero means the call has no connection time yet.
            val connectedAt = mITRTCAVCall.callConnectedElapsedRealtime
            val bind = mBinding ?: return
            // Both early returns skip the repost at the end, which stops the ticking.
            if (connectedAt == 0L) return
            // Elapsed time comes from the monotonic clock, so changing the wall clock does not
            // shift it; for example, 125000 ms gives 125 s, shown as 02:05.
            val second = ((SystemClock.elapsedRealtime() - connectedAt) / 1000).toInt()
            bind.tvTime.text = String.format("%02d:%02d", second / 60, second % 60)
            val state = mBillingState
            bind.tvCountdown.visibility = if (state.noHaveMinute) View.VISIBLE else View.GONE
            if (state.noHaveMinute) {
                // A feeUserId equal to the user's own id means this user pays and is the one
                // running short.
                val who = if (state.feeUserId == loginInfo.userId) "金币不足" else "对方金币不足"
                // Seconds left are endCallSecond minus the elapsed seconds, floored at 0; for
                // example, endCallSecond 300 at second 290 shows 10.
                bind.tvCountdown.text = "${who}，通话将在${(state.endCallSecond - second).coerceAtLeast(0)}秒后结束"
            }
            mTimeHandler.postDelayed(this, 1000)
        }
    }

    override fun getLayoutId() = R.layout.activity_trtc_audio

    override fun init() {
        // Keeps the screen on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initImmersionBar(false)
    }

    override fun initView() {
        mBinding?.setActivity(this)
    }

    override fun initData() {
        val bind = mBinding ?: return
        // Without extras there is nothing to call; finish() then runs while mITRTCAVCall is still
        // unset.
        val extras = intent.extras ?: return finish()
        mCallType = extras.getInt("callType", 1)
        tCallType = extras.getInt("CALL_ROOM_TYPE", 3)
        cardCount = extras.getInt("cardCount", 0)
        mIsPreferential = extras.getBoolean("is_preferential", false)
        mCallSweetDiscount = extras.getInt("sweetCardDiscount", 0)
        val matching = extras.getBoolean("avCallMatching", false)
        // Answering reads beingcall_user_model, a matched dial reads callQuickMatingUserBean, and
        // any other dial reads user_model; the chosen extra must be present, since the non-null
        // cast throws on null.
        mOppositeUserModel = extras.getSerializable(
            if (mCallType == 1) "beingcall_user_model" else if (matching) "callQuickMatingUserBean" else "user_model"
        ) as UserModel
        // A matched call takes the AVFitBean's videoPrice; other calls take the price extra, which
        // defaults to "0.0".
        val price = if (matching) (extras.getSerializable("callQuickMatingAvFitBean") as AVFitBean).videoPrice.toString()
        else extras.getString("price", "0.0").orEmpty()
        bind.tvName.text = mOppositeUserModel.userName
        loadImage(mContext, bind.ivCover, mOppositeUserModel.userAvatar, R.drawable.ic_head_default)
        // An unparseable price counts as 0, so the price row shows only for a positive price when
        // loginInfo.sex is 1.
        if ((price.toDoubleOrNull() ?: 0.0) > 0 && loginInfo.sex == 1) {
            bind.tvPrice.text = showMoney(price) + "金币/分钟"
            bind.tvPrice.visibility = View.VISIBLE
            // A free chat card pays for the call: the price shows struck through.
            if (cardCount > 0) bind.tvPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        mITRTCAVCall = TRTCAVCallImpl.sharedInstance(mContext)
        // The listener is added before accept or call, so their callbacks reach this screen.
        mITRTCAVCall.addListener(mTRTCAVCallListener)
        if (mCallType == 1) {
            // A blank or missing CallInviteId falls back to the call object's current callId.
            val inviteId = extras.getString("CallInviteId").orEmpty().ifBlank { mITRTCAVCall.callId.orEmpty() }
            // A refused accept finishes with mCallStarted still false, so nothing is hung up.
            if (!mITRTCAVCall.accept(inviteId)) {
                showToast("本次通话邀请已结束")
                return finish()
            }
            mCallStarted = true
            CallForegroundService.start(this, mCallForegroundServiceOwnerId, false, intent)
            // The ring screen hands over once the call is connected.
            if (mITRTCAVCall.callConnectionState == 2) showCallingView() else showTip("正在连接…")
            return
        }
        (mITRTCAVCall as TRTCAVCallImpl).mSweetCardCount = extras.getInt("sweetCardCount", 0)
        // 0 means dialing began; 2 shows the call-in-progress text, and any other non-zero value
        // shows the incoming-call text.
        val result = mITRTCAVCall.call(mOppositeUserModel.userId, ITRTCAVCall.TYPE_AUDIO_CALL)
        if (result != 0) {
            showToast(if (result == 2) "当前已有通话进行中" else "你有新的来电，请先处理后再拨打")
            return finish()
        }
        mCallStarted = true
        CallForegroundService.start(this, mCallForegroundServiceOwnerId, false, intent)
        showTip("正在等待对方接受邀请…")
        // User ids must be numeric strings, because toInt throws on anything else.
        val selfId = ProfileManager.getInstance().userModel.userId.toInt()
        val toId = mOppositeUserModel.userId.toInt()
        // The preferential flag chooses which request reports the room; both pass the call's
        // roomId.
        if (mIsPreferential) mViewModel.requestCreateRoomEventPreferential(selfId, cardCount, tCallType, toId, mITRTCAVCall.roomId)
        else mViewModel.requestCreateRoomEvent(selfId, cardCount, tCallType, toId, mITRTCAVCall.roomId)
    }

    private fun showTip(tip: String) {
        mBinding?.tvTip?.apply {
            text = tip
            visibility = View.VISIBLE
        }
    }

    private fun showCallingView() {
        // The tip is hidden on every state-2 callback, not only the first.
        mBinding?.tvTip?.visibility = View.GONE
        if (mCallUiStarted) return
        mCallUiStarted = true
        mBinding?.tvTime?.visibility = View.VISIBLE
        // Billing starts or joins the session for this call's id and room; then the listener
        // attaches, and the timer's first tick runs at once instead of a second later.
        mBillingCoordinator.startOrAttach(
            mITRTCAVCall,
            CallBillingCoordinator.Config(
                mITRTCAVCall.callId ?: "",
                mITRTCAVCall.roomId,
                ProfileManager.getInstance().userModel.userId.toInt(),
                mOppositeUserModel.userId.toInt(),
                myInfo.sex,
                mCallType,
                tCallType,
                ITRTCAVCall.TYPE_AUDIO_CALL,
                mIsPreferential,
                cardCount,
                mCallSweetDiscount
            )
        )
        mBillingCoordinator.attach(mBillingUiListener)
        mTimeRunnable.run()
    }

    override fun click(view: View) {
        val bind = mBinding ?: return
        when (view) {
            bind.tvHangup -> finish()
            bind.tvMic -> {
                // A local toggle: the first tap mutes and the next one unmutes.
                isMuteMic = !isMuteMic
                mITRTCAVCall.setMicMute(isMuteMic)
                bind.tvMic.setCompoundDrawablesWithIntrinsicBounds(0, if (isMuteMic) R.drawable.ic_call_close_mic else R.drawable.ic_call_open_mic, 0, 0)
                showToast(getString(if (isMuteMic) R.string.open_silent else R.string.close_silent))
            }
            bind.tvSpeaker -> {
                // Starts true, so the first tap sends setHandsFree(false).
                isSpeaker = !isSpeaker
                mITRTCAVCall.setHandsFree(isSpeaker)
                bind.tvSpeaker.setCompoundDrawablesWithIntrinsicBounds(0, if (isSpeaker) R.drawable.ic_call_open_speaker else R.drawable.ic_call_close_speaker, 0, 0)
                showToast(getString(if (isSpeaker) R.string.use_speakers else R.string.use_handset))
            }
        }
    }

    /** Every exit ends the call this screen started or answered, and its billing. */
    override fun finish() {
        // The timer stops first, so no tick reads state during teardown.
        mTimeHandler.removeCallbacks(mTimeRunnable)
        if (mCallStarted) {
            mCallStarted = false
            CallForegroundService.stop(this, mCallForegroundServiceOwnerId)
            // Billing stops only when the coordinator holds a non-blank session id.
            mBillingCoordinator.currentState().sessionId.takeIf { it.isNotBlank() }?.let { mBillingCoordinator.stopForCall(it) }
            mITRTCAVCall.hangup()
        }
        if (::mITRTCAVCall.isInitialized) mITRTCAVCall.removeListener(mTRTCAVCallListener)
        super.finish()
    }

    override fun onDestroy() {
        mBillingCoordinator.detach(mBillingUiListener)
        // Removed again because the activity can be destroyed without passing through finish().
        mTimeHandler.removeCallbacks(mTimeRunnable)
        // A quick-match call is over: its match no longer answers automatically.
        if (tCallType == 1) NetWorkConstants.setQuickDating_WINNER_Id(0)
        super.onDestroy()
    }
}
