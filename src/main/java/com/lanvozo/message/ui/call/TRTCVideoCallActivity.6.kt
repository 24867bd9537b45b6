package com.lanvozo.message.ui.call

import android.widget.Toast
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.LoadingInfo
import com.lanvozo.common.bean.Result
import com.lanvozo.common.bean.ResultWithRequestBean
import com.lanvozo.common.helper.noAwardGift.CustomNoAwardGiftMessage
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.DialogUitl
import com.lanvozo.common.utils.MessageCustomUtils
import com.lanvozo.common.widget.dialog.GiveGiftPlayDialog
import com.lanvozo.message.bean.CallHeartBeatBean
import com.lanvozo.message.bean.CallSendMessageBean
import com.lanvozo.message.bean.InviteGiftBean
import com.lanvozo.message.bean.RefuseInviteGiftBean
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.lanvozo.message.viewModel.MessageViewModel
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {
    var noHaveMinute = false
    var sweetCardEndSecond = 0
    private var usedSweetCard = false
    private val getCpBean = GetCpBean()
    private var consumeTime = 0
    var cardCount = 0

    lateinit var mITRTCAVCall: ITRTCAVCall

    private var inviteSendGiftMessageInfo: MessageInfo? = null
    lateinit var inviteGiftBean: GiftBean
    var inviteGiftNumber: Int = 0
    private lateinit var myGiftBean: GiftBean
    private var myGiftNumber: Int = 0
    lateinit var mOppositeUserModel: UserModel

    private val gson = Gson()
    private var chatJsonBean: ChatJsonBean? = null

    private fun handleInviteGiftResponse(activity: TRTCVideoCallActivity, resp: BaseResp<InviteGiftBean>) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            // result is asserted non-null here, so a success response without a body throws.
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
            // customInt on the invite message is 2 when the invite was refused. The other refusal
            // path below sets 1.
            activity.inviteSendGiftMessageInfo?.customInt = 2
            activity.sendChatTip("对方已经拒绝您的礼物邀请", loginInfo.userId.toString(), activity.mOppositeUserModel.userId)
        }
    }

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

                val binding = Gson().toJson(bean)
                val mMessageInfo = MessageInfoUtil.buildCustomMessage(
                    binding, activity.myGiftBean.name, null
                )
                LiveEventBus.get("callSendGift", CallSendMessageBean::class.java).post(
                    CallSendMessageBean(
                        mMessageInfo,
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
                    mMessageInfo, activity.gson.toJson(activity.chatJsonBean), conversationInfo
                )
                GiveGiftPlayDialog(
                    activity.mContext,
                    activity.myGiftBean.animation
                ) {}.show()
                activity.mCommonViewModel.requestCheckBalanceGold()
            }
            return
        }
        // When gold is short, nothing is sent and only the gold list is requested.
        if (resp.dataState == DataState.STATE_NO_BEAN) {
            activity.mCommonViewModel.requestGoldQueryList(1)
        }
    }

    private fun handleCreateRoomResult(activity: TRTCVideoCallActivity, bean: ResultWithRequestBean) {
        DemoLog.d("xxlfc", "creatRoomData:" + bean.result.msg)
        if (bean.result.dataState != DataState.STATE_SUCCESS) {
            DialogUitl.showSimpleTipDialog(activity, bean.result.msg ?: "创建失败！")
            // The hangup runs before leaving, so the call is torn down before the screen closes.
            activity.mBinding?.tvHangup?.performClick()
            activity.onBackPressed()
        }
    }

    private fun handleHeartBeatResult(
        activity: TRTCVideoCallActivity,
        messageViewModel: MessageViewModel,
        resp: BaseResp<CallHeartBeatBean>
    ) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            resp.result?.let { heart ->
                activity.mCommonViewModel.requestCheckBalanceGold(false)
                if (heart.cp > 0) {
                    // The same GetCpBean instance is reused for every post, and a cp of zero or
                    // less is never posted.
                    activity.getCpBean.cp = heart.cp
                    LiveEventBus.get("messageGetCp", GetCpBean::class.java).post(activity.getCpBean)
                }
                if (heart.status == 1) {
                    // Floored at zero, so extra heartbeats never make cardCount negative.
                    if (activity.cardCount > 0) {
                        activity.cardCount--
                    }
                    if (heart.feeUserId == loginInfo.userId) {
                        if (heart.sweetCardCount > 0) {
                            activity.usedSweetCard = true
                            // The end mark counts seconds from the start of the call. For example,
                            // 3 card minutes with consumeTime 5 gives (3 + 5) * 60 = 480. It is
                            // only updated when the current user is the one paying.
                            activity.sweetCardEndSecond = (heart.sweetCardMinute + activity.consumeTime) * 60
                        } else {
                            activity.sweetCardEndSecond = 0
                        }
                    }
                    // Start the countdown once the balance covers two minutes or less
                    if (heart.minute <= 2) {
                        // The countdown target is also in seconds since the start. For example,
                        // minute 2 with consumeTime 10 gives 720.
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

        // A network error does not end the call when deferBillingForReconnect returns true. This
        // check must stay ahead of the hangup below, or a brief disconnect would drop the call.
        if (resp.dataState == DataState.STATE_ERROR && activity.deferBillingForReconnect()) {
            return
        }

        messageViewModel.showToast(
            when {
                // A network error wins over the balance wording, whatever the user's sex.
                resp.dataState == DataState.STATE_ERROR -> "网络异常，通话已结束"
                myInfo.sex == 2 -> "对方金币不足，已自动挂断"
                else -> "金币不足，已自动挂断"
            }
        )
        activity.mITRTCAVCall.hangup()
        activity.finishActivity()
    }

    private fun handleCheckResult(activity: TRTCVideoCallActivity, messageViewModel: MessageViewModel, resp: BaseResp<Result>) {
        if (resp.dataState == DataState.STATE_SUCCESS) {
            resp.result?.let {
                // A successful dataState still needs code 200 to continue. A null result does
                // nothing, and the call is not hung up.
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
        // The loading value is only used when needLoading is set. Otherwise the indicator is
        // always hidden.
        if (info.needLoading) {
            activity.showLoading(info.loading)
        } else {
            activity.showLoading(false)
        }
    }
}
