package com.lanvozo.message.ui.call

import android.view.View
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.CpBean
import com.lanvozo.common.bean.DataBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.NewGiveGiftBean
import com.lanvozo.common.bean.SubPayBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.helper.noAwardGift.CustomNoAwardGiftMessage
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.MessageCustomUtils
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.alipayPay
import com.lanvozo.common.utils.showMoney
import com.lanvozo.common.utils.wxPay
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.GiftBottomEqualDialog
import com.lanvozo.common.widget.dialog.GiveGiftPlayDialog
import com.lanvozo.common.widget.dialog.InviteGiftBottomDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.message.bean.CallSendMessageBean
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.liteav.login.UserModel
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.LgU

/**
 * 1v1视频通话
 * 1v1 video call
 */
class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    var giftBottomDialog: GiftBottomEqualDialog? = null

    lateinit var mOppositeUserModel: UserModel
    private lateinit var mSelfModel: UserModel

    private var tCallType = 4
    private var mCallDisplayName = ""
    private var mCallDisplayCity = ""
    private var mCallDisplayAge = 0

    private var chatJsonBean = ChatJsonBean()

    private val getCpBean = GetCpBean()

    private lateinit var myGiftBean: GiftBean
    private var myGiftNumber = 0
    private var userBeanBalance: String? = null
    lateinit var subPayParams: SubPayParams
    private var isPay = false
    private var needRefreshBalanceOnResume = false
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    private var inviteGiftBottomDialog: InviteGiftBottomDialog? = null

    private var gson = Gson()

    companion object {
        private fun handleBalanceResult(
            activity: TRTCVideoCallActivity,
            vBind: ActivityTrtcVideoBinding,
            baseResp: BaseResp<DataBean>
        ) {
            // On failure the shown balance and dialogs are left unchanged and a refresh is flagged
            // for onResume. On success, a null result or null data is shown as "0".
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
            // isPay is cleared before the confirm call, so each completed payment triggers the
            // confirmation once.
            if (activity.isPay) {
                activity.isPay = false
                activity.confirmRechargeBalanceRefresh()
            }
        }

        private fun handleGiftListResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<List<GiftBean>>) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                activity.giftBottomDialog?.setGiftList(baseResp.result)
                activity.inviteGiftBottomDialog?.setGiftList(baseResp.result)
            }
        }

        // This relies on myGiftBean and myGiftNumber being set before the send request. Reading
        // the lateinit myGiftBean throws if it was never assigned. States other than success and
        // STATE_NO_BEAN are ignored.
        private fun handleGiftSendResult(
            activity: TRTCVideoCallActivity,
            viewModel: CommonViewModel,
            baseResp: BaseResp<NewGiveGiftBean>
        ) {
            when (baseResp.dataState) {
                DataState.STATE_SUCCESS -> {
                    val resp = baseResp.result
                    // With a null result nothing is sent or played, and the balance is not
                    // re-queried.
                    if (resp != null) {
                        LiveEventBus.get("Refresh_User_MoneyInfo").post(null)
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
                        val giftGiftData = MessageInfoUtil.buildCustomMessage(
                            customNoAwardGiftMessageJson,
                            activity.myGiftBean.name,
                            null
                        )
                        LiveEventBus.get(
                            "callSendGift",
                            CallSendMessageBean::class.java
                        )
                            .post(
                                CallSendMessageBean(
                                    giftGiftData,
                                    loginInfo.userId,
                                    activity.mOppositeUserModel.userId.toInt(),
                                    resp.cp
                                )
                            )

                        val info = ConversationInfo()
                        info.isGroup = false
                        // The C2C conversation id is "c2c_" followed by the user id, for example
                        // "c2c_1001".
                        info.id = "c2c_" + activity.mOppositeUserModel.userId

                        val messageCustomUtils = MessageCustomUtils()
                        messageCustomUtils.sendCustomMessage(
                            giftGiftData,
                            activity.gson.toJson(activity.chatJsonBean),
                            info
                        )
                        //礼物播放
                        GiveGiftPlayDialog(
                            activity.mContext,
                            activity.myGiftBean.animation
                        ) {}.show()
                        // The new balance comes back through handleBalanceResult, which updates
                        // the label and both dialogs.
                        viewModel.requestCheckBalanceGold()
                    }
                }

                // When there is not enough balance, the first page of gold packages is requested
                // instead of sending.
                DataState.STATE_NO_BEAN -> {
                    activity.mCommonViewModel.requestGoldQueryList(1)
                }
            }
        }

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

        private fun handleSubPayOrderResult(
            activity: TRTCVideoCallActivity,
            baseResp: BaseResp<DataBean>
        ) {
            // The order number from this response is written into subPayParams before the pay
            // request, so subPayParams must already be initialized.
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                baseResp.result?.let {
                    activity.subPayParams.merchantOrderNo = it.data
                    activity.mCommonViewModel.requestSubPay(activity.subPayParams)
                }
            }
        }

        private fun handlePayResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<SubPayBean>) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                baseResp.result?.let {
                    // The origin is recorded before either payment is launched, for Alipay as well
                    // as WeChat.
                    Constants.setWechatPay(WechatPay.TRTCVideoCallActivity)
                    // Any payType other than 1 or 2 launches nothing.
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

        private fun handleCpResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<CpBean>) {
            if (baseResp.dataState == DataState.STATE_SUCCESS) {
                val cpBean = baseResp.result
                if (cpBean != null) {
                    activity.getCpBean.cp = cpBean.cp
                }
            }
        }

        private fun handleUserInfoResult(activity: TRTCVideoCallActivity, baseResp: BaseResp<UserBean>) {
            when (baseResp.dataState) {
                DataState.STATE_SUCCESS -> {
                    val data = baseResp.result ?: return
                    // If the other user's sex equals the logged-in user's, the call screen is
                    // closed and no info is bound.
                    if (data.sex == loginInfo.sex) {
                        activity.finish()
                        return
                    }
                    activity.mCallDisplayName = (data.nickName ?: "").trim()
                    // A city is shown only when isDwell is 1 and dwellCity parses as an Int. For
                    // example, a null or "abc" value gives an empty string.
                    activity.mCallDisplayCity = if (data.isDwell == 1) {
                        (data.dwellCity ?: "").toIntOrNull()?.let {
                            Constants.getCityNameForCode(it, 2).trim()
                        }.orEmpty()
                    } else {
                        ""
                    }
                    // Zero or negative ages are stored as 0.
                    activity.mCallDisplayAge = if (data.age > 0) data.age else 0
                    activity.bindCallUserInfo()
                }

                // A user error also closes the screen, and any other state is ignored.
                DataState.STATE_USER_ERROR -> {
                    activity.finish()
                }

                else -> {}
            }
        }
    }

    private fun checkVideoNormal() {
        // If the binding or layout manager is missing, the count defaults to 1. That is below 2,
        // so this case also takes the early-return branch.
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
        // The flag is read and then cleared right away, so the early branch below is forced only
        // the first time this check runs after install; later calls depend on the view count and
        // visibility alone.
        val isFirstMaleFarewell = SpUtils.getBoolean("first_male_call_other", true)
        SpUtils.put("first_male_call_other", false)
        if (videoCount < 2 || isFirstMaleFarewell) {
            if ((tCallType == 4 || tCallType == 2) && myInfo.sex == 1) {
                sendCustomeAVMsg()
            }
            return
        }
        // A view that is not found gives null, and `!= true` treats null the same as hidden.
        if (otherVisible != true) {
            // This branch accepts only tCallType 4, while the first branch also accepts 2.
            if (tCallType == 4 && myInfo.sex == 1) {
                sendCustomeAVMsg()
            }
            return
        }
        // The camera is restarted only when at least two views exist and the other user's view is
        // visible, so a hidden local view is the only fault left at this point.
        if (mineVisible != true) {
            restartCamera()
        }
    }
}
