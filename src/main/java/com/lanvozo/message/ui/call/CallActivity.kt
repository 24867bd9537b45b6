/*
 * Runs the incoming-call screen for a voice or video invitation. It reads the caller and
 * invitation from the intent and closes at once if the shared TRTCAVCallImpl no longer treats the
 * invitation as current. Otherwise it rings, vibrates and counts down. An accept tap first asks
 * CommonViewModel for a balance check. A male user without enough gold ends the invitation and
 * goes to recharge; anyone else accepts through TRTCAVCallImpl, then waits for connection-state
 * callbacks before routing to the audio or video call screen. Boolean flags shared by the
 * listener, click handler, observers and timers decide whether finish hangs up and whether a close
 * is put off while a payment is open.
 */
package com.lanvozo.message.ui.call

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation

import coil.load
import coil.transform.BlurTransformation

import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.CancelQuickDatingBean
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.GoldSetMealItemBean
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
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.utils.IMTipSender
import com.lanvozo.common.utils.LocalLogUtil
import com.lanvozo.common.utils.ShockUtil
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.alipayPay
import com.lanvozo.common.utils.getName
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.wxPay
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.common.widget.dialog.TaskCardPromptDialog
import com.lanvozo.message.R
import com.lanvozo.message.databinding.ActivityCallBinding
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.TRTCAVCallImpl
import com.tencent.liteav.model.TRTCAVCallListener
import com.tencent.liteav.ui.CallConnectionPrompt
import com.tencent.qcloud.tuikit.TUICommonDefine

import java.io.File

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The screen holds one invitation, fixed by inviteId, roomID and userModel, all read in initData.
 * Every accept, reject and hangup call on TRTCAVCallImpl passes that inviteId.
 */
class CallActivity : BaseActivity<ActivityCallBinding>() {

    //是否自动接听
    private var isAutoAccept = false

    //是否是取消通话状态
    private var isCancelCall = false

    //充值支付 是否弹出中
    private var isOpenPay = false

    //是否关闭摄像头
    private var isCloseCamera = false
    /**
     * Set by whichever of the three result observers first sees a non-empty video URL, so the
     * caller's preview video is downloaded only once.
     */
    private var isPlay = false

    /**
     * Set from the room info result when roomType is "1" or "2". dialing reads it to pick the
     * quick-dating room type for the call screen.
     */
    var isFromQuickDating = false
    /**
     * Lets onBackPressed send its hangup only once, even if back is pressed again before the
     * screen is gone.
     */
    private var isUserBackHandled = false
    /**
     * Set just before handing off to the call screen. From then on finish skips its hangup and
     * connection-state callbacks are ignored, so the accepted call stays alive.
     */
    private var isNavigatingToCall = false
    /**
     * True while a balance-check request is in flight, so repeated accept taps send only one
     * request. It is cleared by the aVDialC2CData2 observer or by
     * endInvitationForInsufficientBalance.
     */
    private var isAcceptCheckPending = false
    /**
     * Once true, the accept buttons stay disabled, further balance checks return early, and
     * payment success or the hangup button only close the screen.
     */
    private var isInvitationEndedForInsufficientBalance = false
    /**
     * True from a successful accept call until the connection ends in handoff or failure. It gates
     * the connection callbacks and makes the hangup button hang up instead of reject.
     */
    private var isWaitingForFirstHeartbeat = false
    /**
     * Records that a failure message was already shown, so onCallEnd does not show the same
     * failure toast again.
     */
    private var connectionFailureNotified = false
    /**
     * Price from the balance-check result, kept so the state-2 connection callback can pass it on
     * to dialing.
     */
    private var pendingAcceptPrice = ""
    /**
     * Lazy, so the prompt is built on first use. show/hide/showToast drive it during connection,
     * and finish releases it.
     */
    private val mConnectionPrompt by lazy { CallConnectionPrompt(this) }

    //媒体播放器
    private var mediaPlayer: MediaPlayer? = null

    //倒计时器
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Second countdown, started only by showTip2 for quick-dating rooms. It rejects the invitation
     * after 15 seconds, just as the main timer does.
     */
    private var mCountDownTimer2: CountDownTimer? = null
    /**
     * Muted player for the caller's downloaded preview video. It is created in initView and
     * released in onDestroy.
     */
    private var mVideoPlayer: NativeVideoPlayer? = null
    /**
     * Kept in a field so finish removes the same instance that initListener added to the shared
     * call manager.
     */
    private var mTRTCAVCallListener: TRTCAVCallListener? = null
    /**
     * Single view model that carries every request on this screen. Each result comes back through
     * its own LiveData observed in initData or initViewModel.
     */
    private val mCommonViewModel: CommonViewModel by viewModel()
    /**
     * Kept so the checkBalanceGold observer can update the balance shown in the recharge dialog
     * that is already open.
     */
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    /**
     * Assigned when the user picks a payment method, before the order request. The
     * walletCreateOrder and subPay observers read it afterwards.
     */
    private lateinit var subPayParams: SubPayParams

    //发起邀请的对方用户信息
    private lateinit var userModel: UserModel
    /**
     * Value 2 is treated as video everywhere on this screen (labels, preview, camera button,
     * route); any other value is shown as voice.
     */
    private var callType = 1
    /**
     * -1 means the intent carried no room. Room info is only requested when it is not -1.
     */
    private var roomID = -1
    /**
     * Empty when the intent has no id; isCurrentInvitation then returns false and the screen
     * closes.
     */
    private var inviteId = ""
    /**
     * The first successful aVDial or user-video-URL result is skipped unless auto-accepting. Any
     * later result, or every result when auto-accepting, goes on to dialing.
     */
    private var isFirst = true

    //日志打印的标志
    private val LogTag = "CallActivityListener"

    override fun getLayoutId(): Int {
        return R.layout.activity_call
    }

    //初始化状态栏
    override fun init() {
        // Sets up the immersive status bar, hides the toolbar divider and pads the toolbar below
        // the status bar.
        initImmersionBar(false)
        ImmersionBar.with(this).apply {

            mBinding?.apply {
                toolbarLayout.toolbarLine.visibility = View.GONE
                titleBar(toolbarLayout.clToolbar)
            }

        }.init()
    }

    //视图初始化
    override fun initView() {
        mBinding?.apply {
            activity = this@CallActivity
            // Created here so that downChatVideoMp4, called later from data observers, already has
            // a player to start.
            mVideoPlayer = NativeVideoPlayer(mContext)
            mVideoPlayer!!.setScaleMode(NativeVideoPlayer.ScaleMode.CENTER_CROP)
            mVideoPlayer!!.setPlayerView(tXCloudVideoView)
            mVideoPlayer!!.setMute(true)
            mVideoPlayer!!.setListener(object : NativeVideoPlayer.Listener {
                // Resuming when playback completes makes the muted preview loop for as long as the
                // screen is shown.
                override fun onCompletion(player: NativeVideoPlayer) {
                    player.resume()
                }
            })
            // Stays hidden until a preview video finishes downloading.
            tXCloudVideoView.visibility = View.GONE
        }
    }

    //事件监听
    override fun initListener() {
        // Callbacks from the shared call manager. Most of them only matter after accept, when
        // isWaitingForFirstHeartbeat is true.
        mTRTCAVCallListener = object : TRTCAVCallListener {
            override fun onEnterRoomResult(success: Boolean, errorCode: Int) {
                // A failed room entry closes the screen only after accept. Before accept this
                // callback changes nothing here.
                if (!success && isWaitingForFirstHeartbeat) {
                    connectionFailureNotified = true
                    mConnectionPrompt.hide()
                    mConnectionPrompt.showToast("通话连接异常，未能接通")
                    finish()
                }
            }

            override fun onCallConnectionStateChanged(state: Int, userId: String?) {
                // States arriving before accept, or after the handoff to the call screen, are
                // ignored, so a late state cannot start dialing a second time.
                if (!isWaitingForFirstHeartbeat || isNavigatingToCall) {
                    return
                }
                when (state) {
                    // States 1, 3 and 4 keep the connecting prompt on screen while waiting.
                    1, 3, 4 -> {
                        mConnectionPrompt.show("正在连接…")
                    }

                    // State 5 counts as a failed connection. It marks the failure as reported so
                    // onCallEnd will not toast again, then closes.
                    5 -> {
                        connectionFailureNotified = true
                        mConnectionPrompt.hide()
                        mConnectionPrompt.showToast("通话连接异常，未能接通")
                        finish()
                    }

                    // State 2 hands off to the call screen with the price kept from the balance
                    // check. The flag is set first so finish does not hang up.
                    2 -> {
                        isNavigatingToCall = true
                        mConnectionPrompt.hide()
                        dialing(pendingAcceptPrice)
                    }
                }
            }

            override fun onUserAudioAvailable(userId: String, isAudioAvailable: Boolean) {
            }

            override fun onUserVoiceVolume(volumeMap: Map<String, Int>) {
            }

            //错误回调
            override fun onError(code: Int, msg: String){
                Log.e(LogTag,"CallActivity --onError-- code:${code}, desc:${msg}")
                // Clearing the waiting flag makes later connection-state callbacks no-ops while
                // the screen closes.
                connectionFailureNotified = true
                isWaitingForFirstHeartbeat = false
                mConnectionPrompt.hide()
                showToast("发送错误[${code}]:${msg}")
                finish()
            }

            //邀请请求回调  sponsor:发起方ID，callType:通话类型
            override fun onInvited(sponsor: String, userIdList: List<String>, isFromGroup: Boolean,callType: Int) {
                Log.e(LogTag,"CallActivity --onInvited--sponsor:${sponsor}, callType:${callType}")
            }

            //被叫用户接听通话时候的回调，用户进入通话的回调
            override fun onUserEnter(userId: String) {
                Log.e(LogTag,"CallActivity --onInvited--userId:${userId} ")
            }

            //有用户离开通话的回调
            override fun onUserLeave(userId: String) {
            }

            //被叫用户拒绝通话回调
            override fun onReject(userId: String) {
                Log.e(LogTag,"CallActivity --onReject--userId:${userId} ")
            }

            //被叫用户无响应通话回调
            override fun onNoResp(userId: String) {
                Log.e(LogTag,"CallActivity --onNoResp--userId:${userId} ")
            }

            //被叫用户正在通话中回调
            override fun onLineBusy(userId: String) {
                Log.e(LogTag,"CallActivity --onLineBusy 1--userId:${userId} ")
                // While a payment is open, the close is put off: the flag is recorded and the
                // paySuccess observer finishes the screen once payment returns.
                if (isOpenPay){
                    isCancelCall = true
                    return
                }
                Log.e(LogTag,"CallActivity --onLineBusy 2--userId:${userId} ")
                finish()
            }

            //当前通话被用户主动取消回调
            override fun onCallingCancel() {
                showToast(getString(R.string.cancel_calling))
                Log.e(LogTag,"CallActivity --onCallingCancel 1-  ")
                if (isOpenPay){
                    isCancelCall = true
                    return
                }
                Log.e(LogTag,"CallActivity --onCallingCancel 2 ")
                finish()
            }

            //通话超时
            override fun onCallingTimeout() {
                showToast(getString(R.string.call_time_out))
                Log.e(LogTag,"CallActivity --onCallingTimeout 1-  ")
                if (isOpenPay){
                    isCancelCall = true
                    return
                }
                Log.e(LogTag,"CallActivity --onCallingTimeout 2-  ")
                finish()
            }

            //通话结束回调
            override fun onCallEnd() {
                Log.e(LogTag,"CallActivity --onCallEnd 1-  ")
                if (isOpenPay){
                    isCancelCall = true
                    return
                }
                Log.e(LogTag,"CallActivity --onCallEnd 2-  ")
                // Only a call that ends after accept, and before any failure message was shown,
                // gets the connection-failure toast.
                if (
                    isWaitingForFirstHeartbeat &&
                    !connectionFailureNotified
                ) {
                    mConnectionPrompt.showToast("通话连接异常，未能接通")
                }
                finish()
            }

            //远端用户视频回调
            override fun onUserVideoAvailable(userId: String, isVideoAvailable: Boolean) {
                Log.e(LogTag,"CallActivity --onUserVideoAvailable  --userId:${userId} ")
            }

            //退出房间回调
            override fun onExitRoom() {

            }

            //多人通话时被邀请用户列表更新回调
            override fun onGroupCallInviteeListUpdate(userIdList: MutableList<String>) {

            }

            //被邀请者接听之后的回调
            override fun onInviteeAccepted(inviteID: String?, invitee: String?, data: String?) {

            }

            //收到自定义 CMD 消息回调
            override fun onRecvCustomCmdMsg(
                userId: String?,
                cmdID: Int,
                seq: Int,
                message: ByteArray?,
            ) {

            }

            //用户网络状态变化回调
            override fun onUserNetworkQualityChanged(networkQualityList: MutableList<TUICommonDefine.NetworkQualityInfo>?) {

            }

        }
        // Registered on the shared singleton, so it must be removed again; finish does this with
        // the stored field.
        TRTCAVCallImpl.sharedInstance(mContext).addListener(mTRTCAVCallListener)
    }

    //数据初始化
    override fun initData() {
        mBinding?.apply {

            // The intent carries the caller as a serialized UserModel under "result", plus the
            // call type, room id and invitation id.
            userModel = (intent?.extras?.getSerializable("result")) as UserModel
            callType = intent?.extras?.getInt("type", 1) ?: 1
            roomID = intent?.extras?.getInt("CallRoomID", -1) ?: -1
            inviteId = intent?.extras?.getString("CallInviteId").orEmpty()
            // Checked before any ringing or requests, so an invitation that already ended closes
            // at once. return@apply only leaves this apply block; the observers registered below
            // it still run.
            if (!isCurrentInvitation()) {
                showToast("本次通话邀请已结束")
                finish()
                return@apply
            }
            // Auto-accept only when all three hold. Example: winner id 123 equals userModel.userId
            // "123", callType equals the winner room type, and the waiting tag is anything but
            // "0".
            isAutoAccept =
                NetWorkConstants.quickDating_WINNER_Id.toString() == userModel.userId && callType == NetWorkConstants.quickDating_WINNER_RoomType && NetWorkConstants.QUICK_DATING_WATING_TAG != "0"

            DemoLog.d("xxlfc","\n 222 速配 接单方id ${NetWorkConstants.quickDating_WINNER_Id} 通话类型 ${NetWorkConstants.quickDating_WINNER_RoomType} QUICK_DATING_WATING_TAG: ${NetWorkConstants.QUICK_DATING_WATING_TAG} isAutoAccept: $isAutoAccept callType: $callType roomID: $roomID")
            LocalLogUtil.writerlog(" CallActivity  222 速配 接单方id ${NetWorkConstants.quickDating_WINNER_Id} 通话类型 ${NetWorkConstants.quickDating_WINNER_RoomType} QUICK_DATING_WATING_TAG: ${NetWorkConstants.QUICK_DATING_WATING_TAG} isAutoAccept: $isAutoAccept callType: $callType roomID: $roomID")

            (TRTCAVCallImpl.sharedInstance(mContext) as TRTCAVCallImpl).setWaitingLastActivityFinished(
                false
            )
            isCloseCamera = false

            // A male user auto-accepting skips ringing and the countdown. The dial value is
            // computed as 4*2+3 = 11 for callType 1, 4*3 = 12 for 2, and 0 otherwise; its result
            // arrives in the aVDialData observer.
            if (myInfo.sex == 1 && isAutoAccept) {//是男性且为速配自动接听时 自动进入通话

                mCommonViewModel.requestAVDial(
                    when (callType) {
                        1 -> {
                            4*2+3
                        }

                        2 -> {
                            4*3
                        }

                        else -> {
                            0
                        }
                    }
                )

                // Tells the quick-dating waiting screen to close, passing this call type and "2".
                LiveEventBus.get<Any>("QuickMating_FINISH")
                    .post(CancelQuickDatingBean(callType, "2"))

                // Resetting the tag makes the isAutoAccept test false for any later invitation
                // until the tag is set again.
                NetWorkConstants.QUICK_DATING_WATING_TAG = "0"

                return@apply
            }

            if (roomID != -1) {
                // The room info result, observed below, may close the screen or switch to the
                // quick-dating tip.
                mCommonViewModel.getAvOrderInfo(roomID)//获取通话房间信息
            }

            // The accept-without-camera button is shown only for video invitations to a user whose
            // loginInfo.sex is 1.
            llCloseCameraDialing.visibility =
                if (callType == 2 && loginInfo.sex == 1) View.VISIBLE else View.GONE
            // The caller's avatar is loaded twice: blurred as the full background and plain as the
            // cover image.
            ivDefault.load(userModel.userAvatar) {
                transformations(BlurTransformation(mContext))
                placeholder(R.drawable.ic_default)
                error(R.drawable.ic_default)
            }
            loadImage(mContext, ivCover, userModel.userAvatar, R.drawable.ic_head_default)

            if (callType == 2) {

                // For video invitations the caller's preview URL is requested; its observer
                // downloads and plays the video.
                mCommonViewModel.getChatVideoUrl(userModel.userId.toInt())

            }

            // Its result, in the aVDialC2CData observer, shows the per-minute price and may start
            // the preview video; this request does not accept the call.
            mCommonViewModel.requestAVDialC2C(
                userModel.userId.toInt(),
                callType,
                false
            )

            //铃声
            mediaPlayer = MediaPlayer()
            // Looping keeps the ringtone going until accept, the balance end, finish or onDestroy
            // stops it.
            mediaPlayer?.isLooping = true
            // The ring stream attributes make the ringtone follow the ringer's audio routing.
            mediaPlayer?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .build()
            )
            // Any failure in ringtone setup is caught, so the invitation still shows without
            // sound.
            try {
                // Both preferences default to true, so sound and vibration are on unless the user
                // turned them off.
                val sound = SpUtils.getBoolean("IsMsgShowMusic", true)
                val vibra = SpUtils.getBoolean("IsMsgShowVibra", true)
                if (sound) {
                    val audio = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    mediaPlayer?.setVolume(
                        audio.getStreamVolume(AudioManager.STREAM_SYSTEM).toFloat(),
                        audio.getStreamVolume(AudioManager.STREAM_SYSTEM).toFloat()
                    )
                } else mediaPlayer?.setVolume(0f, 0f)
                if (vibra) {
                    // Repeating vibration pattern. It is cancelled on any button click, on accept,
                    // on the balance end and in finish.
                    ShockUtil.Vibrate(longArrayOf(1000, 2000, 3000, 4000), true)
                }
                // Plays the bundled raw resource through an android.resource URI built from the
                // package name.
                mediaPlayer?.setDataSource(
                    mContext, Uri.parse(
                        "android.resource://${mContext.packageName}/${R.raw.call_bell}"
                    )
                )
                // prepare blocks until the player is ready, so start right after it can play.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //甜蜜卡判断
            val isSweetCard =
                ((TRTCAVCallImpl.sharedInstance(mContext) as? TRTCAVCallImpl)?.mSweetCardCount
                    ?: 0) > 0

            val type = if (callType == 2) "视频" else "语音"
            // The sweet-card wording replaces the usual invite text whenever the shared call
            // manager reports a sweet-card count above zero.
            tvTip.text = if (isSweetCard) {
                "对方正在使用甜蜜卡对您发起${type}请求"
            } else {
                userModel.userName + "邀请你进行${type}通话"
            }
            // Runs 60 seconds with one-second ticks. Each tick shows the seconds left, e.g. 42000
            // ms left shows 42s.
            mCountDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tvTip.text = if (isSweetCard) {
                        "对方正在使用甜蜜卡对您发起${type}请求(${millisUntilFinished / 1000}s)"
                    } else {
                        userModel.userName + "邀请你进行${type}通话(${millisUntilFinished / 1000}s)"
                    }
                    // Shakes the accept button when the whole seconds left divide by 5, e.g. 55000
                    // ms gives 55, and 55 % 5 is 0.
                    if (millisUntilFinished / 1000 % 5 == 0L) {
                        ivDialing.startAnimation(shakeAnimation(2))
                    }
                }

                // On timeout the invitation is rejected. If a payment is open, only the flag is
                // set and the paySuccess observer closes the screen later.
                override fun onFinish() {
                    TRTCAVCallImpl.sharedInstance(mContext).reject(inviteId)
                    if (isOpenPay){
                        isCancelCall = true
                        return
                    }
                    Log.e(LogTag,"CallActivity --CountDownTimer  onFinish ")
                    finish();
                }
            }
            mCountDownTimer?.start()


            //支付成功通知
            LiveEventBus.get<Any>("paySuccess").observe(this@CallActivity) {
                // Only payments started from this screen count, because the subPay observer sets
                // Constants.wechatPay to CallActivity before paying.
                if (Constants.wechatPay == WechatPay.CallActivity) {
                    isOpenPay = false
                    // After payment the screen closes if the call was cancelled meanwhile, or if
                    // the invitation already ended for low balance. Otherwise the balance check
                    // runs again so the user can accept.
                    if (isCancelCall){
                        Log.e(LogTag,"CallActivity --PAY_SUCCESS  isCancelCall ")
                        finish()
                    } else if (isInvitationEndedForInsufficientBalance) {
                        showToast("充值成功，请等待对方重新拨打")
                        finish()
                    } else {
                        checkBalanceBeforeAccept()
                    }
                }
            }
            LiveEventBus.get<Any>("payFail").observe(this@CallActivity) {
                // A failed payment only clears the open flag; the invitation keeps ringing.
                if (Constants.wechatPay == WechatPay.CallActivity) {
                    isOpenPay = false
                }
            }

            //对方取消通话时关闭页面
            LiveEventBus.get<Any>("avCallCancel").observe(this@CallActivity) {
                val obString = it.toString()
                // The event payload is compared as a string with the caller's id, so only this
                // caller's cancel closes the screen.
                if (obString==userModel.userId.toString()){
                    isCancelCall = true
                    Log.e(LogTag,"CallActivity --onCallingCancel 2 ")
                    finish()
                }

            }

        }


        // Room status other than "1" or "2" goes through onBackPressed, which hangs up. Room types
        // "1" and "2" mark quick dating and start the 15-second tip timer.
        mCommonViewModel.roomInfoData.observe(this) {

            if (it.dataState == DataState.STATE_SUCCESS) {
                if (it.result?.status != "1" && it.result?.status != "2") {
                    onBackPressed();
                } else if (it.result?.roomType == "1") {
                    isFromQuickDating = true
                    if (myInfo.sex == 1) {
                        showTip2("语音邀请来自: 语音速配，快来听听小姐姐的性感声音")
                    } else {
                        showTip2("语音邀请来自:语音速配")
                    }
                } else if (it.result?.roomType == "2") {
                    if (myInfo.sex == 1) {
                        showTip2("视频邀请来自:视频速配，快来看看小姐姐的美貌容颜")
                    } else {
                        showTip2("视频邀请来自:视频速配")
                    }
                    isFromQuickDating = true
                } else {
                    isFromQuickDating = false
                }

            }

        }

        // Result of the auto-accept dial request. A male user with status 2 gets a low-balance
        // toast and the gold package list instead of being routed to the call.
        mCommonViewModel.aVDialData.observe(this) {

            if (it.dataState == DataState.STATE_SUCCESS) {
                it.result?.let { result ->

                    //视频通话展示对方视频
                    if (callType == 2 && !isPlay && !result.chatVideo.isNullOrEmpty()) {
                        isPlay = true
                        downChatVideoMp4(result.chatVideo!!)
                    }
                    // With auto-accept, this test is false, so even the first result reaches
                    // dialing.
                    if (isFirst && !isAutoAccept) {
                        isFirst = false
                    } else {

                        val status = result.status

                        if (myInfo.sex == 1) {

                            if (status == 2) {

                                mCommonViewModel.showToast("金币余额不足")
                                mCommonViewModel.requestGoldQueryList(1)

                            } else {
                                // The voice price is passed whatever the call type is.
                                dialing(result.voicePrice.toString())
                            }

                        } else {
                            dialing(result.voicePrice.toString())
                        }
                    }
                }

            }

        }


    }

    /**
     * Hides the main tip and shows the quick-dating text in tvTip2 with its own 15-second
     * countdown. On expiry it rejects the invitation, just as the main timer does.
     */
    private fun showTip2(strTip: String) {
        mBinding?.apply {
            tvTip?.visibility = View.INVISIBLE
        }
        var time = 15
        // Ticks every 10 ms, so the shown whole-second count updates as soon as it changes.
        mCountDownTimer2 = object : CountDownTimer((1000 * time).toLong(), 10) {
            override fun onTick(millisUntilFinished: Long) {
                mBinding?.tvTip2?.text = "${strTip}\n(${millisUntilFinished / 1000}s)"
                time--
            }

            override fun onFinish() {
                TRTCAVCallImpl.sharedInstance(mContext).reject(inviteId)
                if (isOpenPay){
                    isCancelCall = true
                    return
                }
                Log.e(LogTag,"CallActivity --CountDownTimer  onFinish ")
                finish()
            }

        }
        mCountDownTimer2?.start()
    }


    /**
     * One handler for the hang-up, accept and accept-without-camera buttons, compared by view
     * identity.
     */
    override fun click(v: View) {
        mBinding?.apply {

            if (v == llHangup) {

                // Hang up does one of three things. After a low-balance end it just closes. After
                // accept it hangs up. Otherwise it rejects and sends a missed-call chat tip, which
                // closes the screen in its callback.
                if (isInvitationEndedForInsufficientBalance) {
                    finish()
                } else if (isWaitingForFirstHeartbeat) {

                    TRTCAVCallImpl.sharedInstance(mContext).hangup(inviteId)
                    finish();
                } else {
                    //拒绝挂断
                    TRTCAVCallImpl.sharedInstance(mContext).reject(inviteId)
                    sendChatTip()
                }
            } else if (v == llCloseCameraDialing) {

                // The camera flag is read by dialing when it builds the video call route.
                isCloseCamera = true
                checkBalanceBeforeAccept()

            } else if (v == llDialing) {

                isCloseCamera = false
                checkBalanceBeforeAccept()

            }

            // Vibration stops on any click, including clicks on views other than these three
            // buttons.
            ShockUtil.VibrateCancle()
        }
    }

    /**
     * Guards in order: invitation still current, not already ended for balance, and no check in
     * flight. Only then is a balance request sent.
     */
    private fun checkBalanceBeforeAccept() {
        if (!isCurrentInvitation()) {
            showToast("本次通话邀请已结束")
            finish()
            return
        }
        if (isInvitationEndedForInsufficientBalance) {
            showToast("本次来电已结束，请等待对方重新拨打")
            return
        }
        if (isAcceptCheckPending) {
            return
        }
        isAcceptCheckPending = true
        // Its result comes back in the aVDialC2CData2 observer, which clears the pending flag and
        // either accepts or ends the invitation.
        mCommonViewModel.requestAVDialC2C_VM2(
            userModel.userId.toInt(),
            callType
        )
    }

    /**
     * Returns at once if an accept is already underway. Otherwise it stops both timers so a
     * timeout cannot reject the accepted call, stops ringing and vibration, and disables the
     * accept buttons before calling accept.
     */
    private fun acceptAndWaitConnection(price: String) {
        if (isWaitingForFirstHeartbeat) {
            return
        }
        isWaitingForFirstHeartbeat = true
        pendingAcceptPrice = price
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        mCountDownTimer2?.cancel()
        mCountDownTimer2 = null
        try {
            mediaPlayer?.stop()
        } catch (_: Exception) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
        ShockUtil.VibrateCancle()
        mBinding?.apply {
            llDialing.isEnabled = false
            llCloseCameraDialing.isEnabled = false
        }
        mConnectionPrompt.show("正在连接…")
        // A false return from accept means the invitation can no longer be accepted, so the
        // waiting state is undone and the screen closes.
        if (!TRTCAVCallImpl.sharedInstance(mContext).accept(inviteId)) {
            isWaitingForFirstHeartbeat = false
            mConnectionPrompt.hide()
            showToast("本次通话邀请已结束")
            finish()
        }
    }

    /**
     * Runs at most once. It rejects through the low-balance path of the call manager, stops
     * timers, ringing and vibration, and leaves the screen showing a low-balance notice with the
     * accept buttons disabled.
     */
    private fun endInvitationForInsufficientBalance() {
        if (isInvitationEndedForInsufficientBalance) {
            return
        }
        // A stale invitation is just closed and is not rejected a second time.
        if (!isCurrentInvitation()) {
            finish()
            return
        }
        isInvitationEndedForInsufficientBalance = true
        isAcceptCheckPending = false
        TRTCAVCallImpl.sharedInstance(mContext).rejectForInsufficientBalance()
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        mCountDownTimer2?.cancel()
        mCountDownTimer2 = null
        try {
            mediaPlayer?.stop()
        } catch (_: Exception) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
        ShockUtil.VibrateCancle()
        mBinding?.apply {
            tvTip.visibility = View.VISIBLE
            tvTip.text = "金币余额不足，本次通话已结束"
            tvTip2.visibility = View.GONE
            llDialing.isEnabled = false
            llCloseCameraDialing.isEnabled = false
        }
    }

    //viewModel 观察数据
    override fun initViewModel() {
        // Observers for the view model results used by the price display, accept check and
        // recharge flow.
        mBinding?.apply {

            with(mCommonViewModel) {

                // Shows the loading indicator only when the request asked for one; otherwise it is
                // hidden.
                this.loadingLiveData.observe(this@CallActivity) {
                    if (it.needLoading) {
                        showLoading(it.loading)
                    } else {
                        showLoading(false)
                    }
                }

                // Same preview and isFirst rules as aVDialData, but dialing is called without a
                // price.
                this.getUserVideoUrlCData.observe(this@CallActivity) {

                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { result ->

                            //视频通话展示对方视频
                            if (callType == 2 && !isPlay && !result.data.isNullOrEmpty()) {
                                isPlay = true
                                downChatVideoMp4(result.data!!)
                            }
                            if (isFirst && !isAutoAccept) {
                                isFirst = false
                            } else {
                                dialing()
                            }
                        }

                    }
                }


                // Shows the per-minute cost only to a male user with a positive price. For
                // example, videoPrice 30.0 on a video call shows 30 gold per minute.
                this.aVDialC2CData.observe(this@CallActivity) {

                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { result ->

                            //视频通话展示对方视频
                            if (callType == 2 && !isPlay && !result.chatVideo.isNullOrEmpty()) {
                                isPlay = true
                                downChatVideoMp4(result.chatVideo!!)
                            }

                            val price =
                                if (callType == 2) result.videoPrice else result.voicePrice

                            if (price > 0 && myInfo.sex == 1) {
                                tvPrice.text = "（需扣除您 ${price.toInt()}金币/分钟）"
                                tvPrice.visibility = View.VISIBLE
                            }
                        }

                    }
                }

                // The pending flag is cleared first, so a later tap can check again. The
                // invitation is checked again because it may have ended while the request was
                // running.
                this.aVDialC2CData2.observe(this@CallActivity) {
                    isAcceptCheckPending = false
                    if (!isCurrentInvitation()) {
                        showToast("本次通话邀请已结束")
                        finish()
                        return@observe
                    }

                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { result ->

                            val status = result.status
                            if (myInfo.sex == 1) {
                                // Status 2 for a male user ends this invitation, opens the
                                // recharge screen without animation and closes this one.
                                if (status == 2) {
                                    endInvitationForInsufficientBalance()
                                    showToast("金币余额不足")

                                    val intent = Intent(this@CallActivity,CallInsufficientBalanceRechargeActivity::class.java).addFlags(
                                        Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    startActivity(intent)
                                    overridePendingTransition(0,0)
                                    finish()
                                    return@observe
                                }
                            }
                            // The price for the call type is passed on and later forwarded to
                            // dialing when the connection reaches state 2.
                            acceptAndWaitConnection(
                                if (callType == 2) result.videoPrice.toString() else result.voicePrice.toString()
                            )
                        }
                    }

                }
                //获取套餐列表
                this.goldQueryListData.observe(this@CallActivity) {
                    // Package list fetched after a low balance on the auto-accept path; it opens
                    // the first-recharge offer or the normal recharge dialog.
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { list ->
                            showFirstRechargeDialog(list)
                        }
                    }
                }

                //订单生成
                this.walletCreateOrderData.observe(this@CallActivity) {
                    // The new order number goes into the params chosen in the dialog, then the
                    // payment request is sent.
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { bean ->
                            subPayParams.merchantOrderNo = bean.data
                            mCommonViewModel.requestSubPay(subPayParams)
                        }
                    }
                }

                //获取支付订单
                this.subPayData.observe(this@CallActivity) {
                    // Pay type 1 goes to WeChat Pay and 2 to Alipay, matching the codes in the
                    // payment dialog list.
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        it.result?.let { bean ->
                            Constants.wechatPay = WechatPay.CallActivity
                            when (subPayParams.payType) {
                                1 -> {
                                    wxPay(
                                        mContext, bean.partnerid,
                                        bean.prepayid,
                                        bean.noncestr,
                                        bean.timestamp,
                                        bean.sign
                                    )
                                }
                                2 -> {
                                    alipayPay(this@CallActivity, bean.body)
                                }
                            }
                        }
                    }
                }

                this.checkBalanceGoldData.observe(this@CallActivity) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        // A missing balance value is shown as "0".
                        rechargeBeanBottomDialog?.setBalance(it?.result?.data ?: "0")
                    }
                }

            }

        }
    }

    /**
     * Sets the navigating flag first so the finish at the end does not hang up. The callType extra
     * is 1 on both routes. Room type is 2 or 4 for video and 1 or 3 for voice, chosen by the
     * quick-dating test.
     */
    private fun dialing(price: String = "") {
        isNavigatingToCall = true
        if (callType == 2) {

            // && binds tighter than ||, so this is quick dating when either both winner fields
            // match or the room info marked it.
            val quickDating =
                NetWorkConstants.quickDating_WINNER_Id.toString() == userModel.userId && this.callType == NetWorkConstants.quickDating_WINNER_RoomType || isFromQuickDating

            ARouter.getInstance().build("/message/TRTCVideoCallActivity")
                .withString("price", price)
                .withInt("callType", 1)
                .withBoolean(
                    "isClostCamera",
                    isCloseCamera
                )
                .withSerializable("beingcall_user_model", userModel)
                .withString("CallInviteId", inviteId)
                .withInt("CALL_ROOM_TYPE", if (quickDating) 2 else 4)
                .navigation()
        } else if (callType == 1) {

            val quickDating =
                NetWorkConstants.quickDating_WINNER_Id.toString() == userModel.userId && this.callType == NetWorkConstants.quickDating_WINNER_RoomType || isFromQuickDating
            ARouter.getInstance().build("/message/TRTCAudioCallActivity")
                .withString("price", price)
                .withInt("callType", 1)
                .withSerializable("beingcall_user_model", userModel)
                .withString("CallInviteId", inviteId)
                .withInt(
                    "CALL_ROOM_TYPE",
                    if (quickDating) 1 else 3
                )
                .navigation()
        }

        // For a callType other than 1 or 2 no route is opened, but the screen still finishes
        // without hanging up.
        Log.e(LogTag,"CallActivity --CountDownTimer  dialing ")

        finish()
    }

    /**
     * A blank id returns false without asking the call manager. Otherwise the manager must match
     * id, room and caller.
     */
    private fun isCurrentInvitation(): Boolean {
        return inviteId.isNotBlank() && TRTCAVCallImpl.sharedInstance(mContext).isCurrentIncomingCall(
            inviteId,
            roomID,
            userModel.userId
        )
    }

    // 显示 首冲弹框
    private fun showFirstRechargeDialog(list: MutableList<GoldSetMealItemBean>) {

        // Offers the last package with saleType 3 and isShowSale 1 as a first-recharge deal. With
        // no such package, the normal recharge dialog opens instead.
        list.lastOrNull { it.saleType == 3 && it.isShowSale == 1 }?.let { item ->
            FirstRechargeDialog(mContext, item, { dialog, index ->
                when (index) {
                    1 -> {
                        PayBottomDialog(
                            mContext,
                            item.price.toString(),
                            arrayListOf(
                                DialogPayBean("微信支付", R.drawable.ic_pay_wechat, 1, true),
                                DialogPayBean("支付宝", R.drawable.ic_pay_alipay, 2, false),
                            ),
                            { payType ->
                                dialog.dismiss();
                                // Params are stored before the order request so the order and
                                // payment observers can use them.
                                subPayParams = SubPayParams(
                                    loginInfo.userId,
                                    item.price,
                                    1,
                                    "",
                                    payType
                                )
                                mCommonViewModel.requestWalletCreateOrder(
                                    item.id,
                                    payType
                                )

                            },
                        ).show();
                    }

                    2 -> {
                        // Choice 2 in the first-recharge dialog falls back to the full package
                        // list.
                        showRechargeDialog(list);
                    }
                }

            }).show()

        } ?: showRechargeDialog(list);

    }

    /**
     * Kept in a field so the balance result, requested right after, can fill in the dialog. The
     * dialog's second callback opens the task-card prompt.
     */
    private fun showRechargeDialog(list: MutableList<GoldSetMealItemBean>) {

        rechargeBeanBottomDialog =
            RechargeBeanBottomDialog(mContext, list, { item, payType ->
                subPayParams = SubPayParams(
                    loginInfo.userId,
                    item.price,
                    1,
                    "",
                    payType
                )
                mCommonViewModel.requestWalletCreateOrder(
                    item.id,
                    payType
                )
            }, {
                showTaskCardPromptDialog()
            })
        mCommonViewModel.requestCheckBalanceGold()
        rechargeBeanBottomDialog?.show()
    }

    /**
     * Choice 1 opens the task center. Either way, an invitation already ended for low balance
     * closes this screen.
     */
    private fun showTaskCardPromptDialog() {
        TaskCardPromptDialog(mContext, {
            if (it == 1) {
                ARouter.getInstance().build("/mine/TaskCenterActivity").navigation();
            }
            if (isInvitationEndedForInsufficientBalance) {
                finish()
            }
        }).show();
    }


    /**
     * A back press hangs up the invitation and closes, but only once.
     */
    override fun onBackPressed() {
        if (isUserBackHandled) {
            return
        }
        isUserBackHandled = true
        TRTCAVCallImpl.sharedInstance(mContext).hangup(inviteId)
        finish();
    }

    //注销的时候取消订阅
    override fun finish() {
        // Hangs up only if the screen is not handing off to the call screen, has an id, and the
        // manager still treats that id as the current call.
        val callManager = TRTCAVCallImpl.sharedInstance(mContext)
        if (!isNavigatingToCall && inviteId.isNotBlank() && callManager.isCurrentCall(inviteId)) {
            callManager.hangup(inviteId)
        }
        mConnectionPrompt.release()
        // Cleanup runs after super.finish. Fields are set to null so a second finish call does not
        // stop or release them again.
        super.finish()
        ShockUtil.VibrateCancle()
        Constents.isShow = false
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        mCountDownTimer2?.cancel()
        mCountDownTimer2 = null
        // Removes the listener added in initListener from the shared call manager.
        TRTCAVCallImpl.sharedInstance(mContext).removeListener(mTRTCAVCallListener)
    }

    /**
     * Saves the video as an .mp4 under the app's external files download folder. Results are moved
     * to the UI thread and dropped if the screen is already closing.
     */
    private fun downChatVideoMp4(chatVideo: String) {

        val path =
            (mContext.getExternalFilesDir(null)
                .toString() + "/download/")
        val name = chatVideo.getName(".mp4").toString()
        DownloadUtil.get().download(chatVideo, path, name,
            object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File) {
                    runOnUiThread {
                        if (!isFinishing && !isDestroyed) {
                            mBinding?.tXCloudVideoView?.visibility = View.VISIBLE
                            mVideoPlayer?.startPlay(file.absolutePath)
                        }
                    }
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed(e: Exception) {
                    runOnUiThread {
                        if (!isFinishing && !isDestroyed) {
                            mBinding?.tXCloudVideoView?.visibility = View.GONE
                        }
                    }
                }
            })
    }


    //抖动动画
    fun shakeAnimation(counts: Int): Animation {
        // Rotates between 0 and 20 degrees around the view's centre. CycleInterpolator(counts)
        // swings counts times in each 1000 ms run, and repeatCount 1 plays it twice.
        val rotateAnimation: Animation = RotateAnimation(
            0f, 20f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.interpolator = CycleInterpolator(counts.toFloat())
        rotateAnimation.repeatCount = 1
        rotateAnimation.duration = 1000
        return rotateAnimation
    }

    /**
     * Releases the preview player here. The ringtone release is wrapped because finish may already
     * have released it.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e(LogTag,"**************************CallActivity --onDestroy********************* ")
        ShockUtil.VibrateCancle()
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mVideoPlayer?.release()
        mVideoPlayer = null
    }

    /**
     * Sends the missed-call tip to the caller as this user. Only when the send completes does it
     * post exitIMRoom with the room id and close, so the screen stays open until the callback
     * arrives.
     */
    private fun sendChatTip() {
        IMTipSender.sendChatTip(
            userModel.userId,
            "${loginInfo.userId}",
            "你刚刚错过一段缘分",
            "4"
        ) { isOk, _ ->
            Log.e(LogTag,"CallActivity --sendChatTip success: $isOk")
            LiveEventBus.get<Any>("exitIMRoom").post(roomID)
            finish()
        }
    }

}
