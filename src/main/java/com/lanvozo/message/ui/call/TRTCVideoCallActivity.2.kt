package com.lanvozo.message.ui.call

import android.util.Log
import androidx.lifecycle.Lifecycle
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.message.R
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.lanvozo.message.viewModel.MessageViewModel
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallListener
import com.tencent.liteav.ui.CallConnectionPrompt
import com.tencent.qcloud.tuikit.TUICommonDefine
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    private var isRemoteUserEnterRoom = 0
    private var mCallUiStarted = false
    private var mPendingBillingMinute = 0
    private var mConnectionState = 0
    lateinit var mITRTCAVCall: ITRTCAVCall

    var cardCount: Int = 0
    var noHaveMinute: Boolean = false

    var endMinute: Int = 0
    var mBillingFeeUserId = 0
    private var usedSweetCard = false
    var sweetCardEndSecond = 0
    lateinit var mOppositeUserModel: UserModel

    val mCallUserModelMap = mutableMapOf<String, UserModel>()
    private val mConnectionPrompt by lazy {
        CallConnectionPrompt(this)
    }
    private var isSpeaker = true
    private var isFrontCamera = true

    private var userBeanBalance = "0.0"
    private var otherPrice = "0.0"

    private val getCpBean = GetCpBean("", "", 0.0)
    private var gson = Gson()
    private var chatJsonBean = ChatJsonBean()

    /**
     * Set when a balance refresh is asked for while the activity is not at least STARTED.
     */
    private var needRefreshBalanceOnResume: Boolean = false

    private val mViewModel by viewModel<MessageViewModel>()
    val mCommonViewModel by viewModel<CommonViewModel>()
    private val mBillingCoordinator by inject<CallBillingCoordinator>()

    private val mBillingUiListener = object : CallBillingCoordinator.UiListener {
        override fun onBillingStateChanged(state: CallBillingCoordinator.UiState) {
            cardCount = state.cardCount
            noHaveMinute = state.noHaveMinute
            endMinute = state.endCallSecond
            mBillingFeeUserId = state.feeUserId
            usedSweetCard = state.usedSweetCard
            sweetCardEndSecond = state.sweetCardEndSecond
        }

        override fun onBalanceRefreshRequested() {
            if (!isFinishing && !isDestroyed) {
                // Below STARTED the request is not dropped. It is kept in
                // needRefreshBalanceOnResume instead. Running it now clears any earlier pending
                // flag.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    needRefreshBalanceOnResume = false
                    mCommonViewModel.requestCheckBalanceGold(false)
                } else {
                    needRefreshBalanceOnResume = true
                }
            }
        }

        override fun onCpChanged(cp: Double) {
            if (!isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // The same GetCpBean instance is changed and posted every time, so a receiver that
                // keeps the object will see later cp values.
                getCpBean.cp = cp
                LiveEventBus.get("messageGetCp", GetCpBean::class.java).post(getCpBean)
            }
        }

        override fun onVideoCheckSucceeded() {
            // mOppositeUserModel is lateinit, and reading it before assignment throws, so the
            // check runs first.
            if (!isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && this@TRTCVideoCallActivity::mOppositeUserModel.isInitialized) {
                checkVideoNormal()
            }
        }

        override fun onBillingTerminated(reason: CallBillingCoordinator.TerminationReason, message: String?) {
            if (!isFinishing && !isDestroyed) {
                val content = when (reason) {
                    CallBillingCoordinator.TerminationReason.NETWORK_ERROR -> "网络异常，通话已结束"
                    // A non-blank message from the failed check is shown as is. A blank or null
                    // message falls back to the default text.
                    CallBillingCoordinator.TerminationReason.CHECK_FAILED -> message?.takeIf { it.isNotBlank() } ?: "金币不足，已自动挂断"
                    // When myInfo.sex is 2, the shortfall is reported as the other party's.
                    CallBillingCoordinator.TerminationReason.INSUFFICIENT_BALANCE -> if (myInfo.sex == 2) "对方金币不足，已自动挂断" else "金币不足，已自动挂断"
                }
                showToast(content)
                finishActivity()
            }
        }
    }

    /**
     * Entries in mCallUserModelMap are removed when their user rejects, gives no response or is
     * busy. Each removal also recycles that user's view.
     */
    private val mTRTCAVCallListener = object : TRTCAVCallListener {
        override fun onEnterRoomResult(success: Boolean, errorCode: Int) {
            // Only a failed enter is acted on. The toast and finish are posted to the UI thread.
            if (!success) {
                runOnUiThread { showToast("连接失败[$errorCode]");finishActivity(); }
            }
        }
        override fun onCallConnectionStateChanged(state: Int, userId: String?) {
            // The previous state is read and replaced before posting to the UI thread, so each
            // posted block keeps the state that came before its own event, even if another event
            // arrives before it runs.
            val prevState = mConnectionState
            mConnectionState = state
            runOnUiThread {
                when (state) {
                    // 连接中
                    1 -> mConnectionPrompt.show("正在连接…")
                    // 已连接
                    2 -> {
                        // The calling view starts only once, and only after the remote user has
                        // entered the room, so a repeated "connected" event does not restart it.
                        if (!mCallUiStarted && isRemoteUserEnterRoom == 1) {
                            showCallingView()
                        }
                        mConnectionPrompt.hide()
                        // 断网重连成功后准备重新查余额
                        if (prevState == 3 || prevState == 4) {
                            prepareMaleCalleeBalanceRefreshAfterReconnect()
                        }
                        when (prevState) {
                            3 -> mConnectionPrompt.showToast("网络已恢复")
                            4 -> mConnectionPrompt.showToast("对方网络已恢复")
                        }
                    }
                    // 重连超时
                    5 -> {
                        // The pending billing minute is cleared on timeout. The toast blames the
                        // local network only when the previous state was 3. Any other previous
                        // state is reported as the remote side's fault.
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
            // Code 20007 gets its own message, which says the other party has blocked this user.
            // Other codes show the send-error text with the code and message.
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
        override fun onUserEnter(userId: String) {
            DemoLog.d("--xxlfc", "onUserEnter:   userId $userId")
            dealOnUserEnter(userId, "2.2---onUserEnter")
        }

        override fun onUserLeave(userId: String) {
            DemoLog.d("--xxlfc", "onUserLeave:   userId $userId")
        }
        override fun onReject(userId: String) {
            DemoLog.d("--xxlfc", "onReject-- $userId")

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

        override fun onRejectForInsufficientBalance(userId: String) {
            runOnUiThread {
                if (mCallUserModelMap.contains(userId)) {
                    mBinding?.tRTCVideoLayoutManager?.recyclerCloudViewView(userId)
                    mCallUserModelMap.remove(userId)
                }
                // This toast is shown even when userId is not in the map.
                showToast("对方金币不足，已自动挂断")
            }
        }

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

        override fun onExitRoom() {
            DemoLog.d("--xxlfc", "onExitRoom:   roomId ${mITRTCAVCall.getRoomId()}")
            // hangup is called before finishing.
            mITRTCAVCall.hangup()
            finishActivity()
        }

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
                val mCount = mBinding?.tRTCVideoLayoutManager?.getmCount() ?: 0
                // A view is added here only when fewer than two views exist, the video is now
                // available, and the event is for the opposite user. Events for other users
                // without a view are ignored.
                if (mCount < 2 && isVideoAvailable && userId == mOppositeUserModel.userId) {
                    addUserToManager(mOppositeUserModel, " 3--onUserVideoAvailable")?.setVideoAvailable(true)
                }
            }

           // With tCallType 4, a custom message is sent when video goes off, but only when
           // myInfo.sex is 1.
           if (tCallType == 4) {
                if(myInfo.sex == 1 && !isVideoAvailable){
                    sendCustomeAVMsg()
                }
            }
        }

        override fun onUserAudioAvailable(userId: String, isVideoAvailable: Boolean) {
            DemoLog.d("--xxlfc", "  onUserAudioAvailable: $userId isVideoAvailable:$isVideoAvailable")
        }

        override fun onUserVoiceVolume(volumeMap: MutableMap<String, Int>) {
            DemoLog.d("--xxlfc", "  onUserVoiceVolume: $volumeMap")
        }

        override fun onRecvCustomCmdMsg(
            userId: String?,
            cmdID: Int,
            seq: Int,
            message: ByteArray?
        ) {

            // cmdID 7 is ignored.
            if (cmdID == 7) {
                return
            }

            // 女方在视频通话中收到该指令时重启摄像头
            if (cmdID == 5 && myInfo.sex == 2 && tCallType == 4) {
                restartCamera()
            }
        }

        override fun onUserNetworkQualityChanged(networkQualityList: MutableList<TUICommonDefine.NetworkQualityInfo>?) {
            val listMsg = networkQualityList?.map { "${it.userId}  ${it.quality.name}" }
            Log.d("qcall","trtcvideocall_onUserNetworkQualityChanged  networkQualityList:$listMsg")
        }
        override fun onGroupCallInviteeListUpdate(userIdList: MutableList<String>) {}
        override fun onInviteeAccepted(inviteID: String?, invitee: String?, data: String?) {}
    }

}
