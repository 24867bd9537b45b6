package com.lanvozo.message.ui.call

import androidx.core.view.isVisible
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.support.loginInfo
import com.lanvozo.message.bean.CallBillingSyncMessage
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.google.gson.Gson
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.CallBillingSessionTracker
import com.tencent.liteav.model.ITRTCAVCall

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {
    private var tCallType: Int = 4

    private lateinit var mSelfModel: UserModel
    var endMinute = 0
    var mTimeCount = 0
    lateinit var mOppositeUserModel: UserModel
    lateinit var mITRTCAVCall: ITRTCAVCall
    var mCallType = 0
    var roomId = 0
    var noHaveMinute = false

    private var callCount = 0
    private var mIsPreferential = false
    var mBillingFeeUserId = 0
    private var mLastRequestedBillingMinute = 0
    private var mLastBillingSyncMessage: CallBillingSyncMessage? = null
    private var mPendingRechargeSyncMessage: CallBillingSyncMessage? = null
    private var mBillingSyncSequence = 0
    private var mLastReceivedBillingSyncSequence = 0
    private var mPendingBillingMinute = 0
    private var mCallDisplayName = ""
    private var mCallDisplayCity = ""
    private var mCallDisplayAge = 0
    private var mCallUiStarted = false
    private val mBillingCallCountByMinute = mutableMapOf<Int, Int>()
    private lateinit var gson: Gson
    /**
     * 发送扣费请求
     */
    private fun sendBillingMinute(minute: Int) {
        if (minute <= mLastRequestedBillingMinute) return
        mLastRequestedBillingMinute = minute
        val callCountForMinute = mBillingCallCountByMinute.getOrPut(minute) { ++callCount }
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

    private fun billingSessionId(): String {
        val callSessionId = mITRTCAVCall.getCallId()?.takeIf { it.isNotBlank() }
        return callSessionId ?: "$roomId:${mSelfModel.userId}:${mOppositeUserModel.userId}"
    }

    private fun updateBalanceCountdown(active: Boolean, feeUserId: Int, endCallSecond: Int = 0) {
        mBillingFeeUserId = feeUserId
        noHaveMinute = active
        endMinute = if (active) endCallSecond else 0
        if (mCallType == 2) {
            publishBalanceCountdown(active, feeUserId, endMinute)
        }
    }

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

    private fun confirmRechargeBalanceRefresh() {
        getMBillingCoordinator().confirmRecharge(loginInfo.userId)
    }

    private fun bindCallUserInfo() {
        val rawName = if (::mOppositeUserModel.isInitialized) mOppositeUserModel.userName.orEmpty().trim() else ""
        val displayName = mCallDisplayName.ifBlank { rawName }
        val city = mCallDisplayCity
        val age = if (mCallDisplayAge > 0) "$mCallDisplayAge岁" else ""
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

}

private const val AUDIO_CALL_CONNECTION_CONNECTED = 2
