package com.lanvozo.message.ui.call

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meihu.beauty.utils.MhDataManager
import com.tencent.liteav.demo.beauty.model.BeautyInfo
import com.tencent.liteav.demo.beauty.utils.BeautyUtils
import com.tencent.liteav.demo.beauty.view.AVCallBeautyPanelDialog
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.CallForegroundService
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.utils.LgU
import com.tencent.rtmp.ui.TXCloudVideoView
import io.rong.imlib.model.Conversation

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {

    /**
     * Class name plus the identity hash gives each activity instance its own owner id for
     * CallForegroundService.start, so two instances of this screen never pass the same id.
     */
    private val mCallForegroundServiceOwnerId: String = TRTCVideoCallActivity::class.java.name + ":" + System.identityHashCode(this)
    private var mCallForegroundServiceStarted = false
    private var tCallType: Int = 4

    internal var cardCount: Int = 0
    internal var roomId: Int = 0
    private var usedSweetCard =
        false  //判断当前通话中是否有使用过甜蜜卡：false未使用、true已使用

    internal var noHaveMinute = false
    private var consumeTime = 0
    internal var sweetCardEndSecond = 0
    internal lateinit var mITRTCAVCall: ITRTCAVCall
    private lateinit var mSelfModel: UserModel
    private lateinit var myVideoView: TXCloudVideoView
    private lateinit var mLayoutBeautyPanel: AVCallBeautyPanelDialog

    private var isCloseCamera = false
    private var isFrontCamera = false

    private var mIsPreferential: Boolean = false
    private var mBlockedCallStartResult = 0

    private val getCpBean: GetCpBean = GetCpBean()
    private var myGiftBean: GiftBean? = null
    private var myGiftNumber: Int = 0
    private var inviteSendGiftMessageInfo: MessageInfo? = null


    private fun swiCameraConfigByTrick(){
        isCloseCamera = !isCloseCamera
        if (isCloseCamera){
            mITRTCAVCall.closeCamera()
        } else {
            mITRTCAVCall.openCamera(isFrontCamera, myVideoView)
            // Turning the camera back on also calls create on the MhDataManager instance again
            // with mContext.
            MhDataManager.getInstance().create(mContext)
        }
    }


    override fun initViewModel() {
        mBinding?.run {

            mViewModel.loadingLiveData.observe(this@TRTCVideoCallActivity, Observer {
                if (it.needLoading) {
                    showLoading(it.loading)
                } else {
                    showLoading(false)
                }
            })

            mViewModel.callHeartBeatData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState != DataState.STATE_SUCCESS) return@observe
                val data = it.result ?: return@observe
                mCommonViewModel.requestCheckBalanceGold(false)
                if (data.cp > 0.0) {
                    getCpBean.cp = data.cp
                    LiveEventBus.get("messageGetCp", GetCpBean::class.java).post(getCpBean)
                }
                if (data.status == 1) {
                    // Each successful heartbeat uses up one card, and the count never goes below
                    // zero.
                    if (cardCount > 0) cardCount--
                    if (data.feeUserId == loginInfo.userId) {
                        if (data.sweetCardCount > 0) {
                            //使用了甜蜜卡
                            usedSweetCard = true
                            // Stores the end as total seconds from the call's consumed minutes,
                            // e.g. sweetCardMinute 3 and consumeTime 2 give (3 + 2) * 60 = 300.
                            sweetCardEndSecond =
                                (data.sweetCardMinute + consumeTime) * 60
                        } else {
                            sweetCardEndSecond = 0
                        }
                    }
                    // This version starts the countdown at one minute or less, while
                    // callHeartBeatDataV2 waits until below one; e.g. minute 1 and consumeTime 4
                    // give (1 + 1 + 4) * 60 = 360 seconds here.
                    if (data.minute <= 1) {
                        updateBalanceCountdown(true, data.feeUserId, (data.minute + 1 + consumeTime) * 60)
                    } else {
                        // The countdown is cleared only if it was raised earlier, so a normal
                        // balance does not refresh it on every beat.
                        if (noHaveMinute) {
                            updateBalanceCountdown(false, data.feeUserId)
                        }
                    }
                } else {
                    // Users with sex 2 are told the other side ran out of gold; everyone else is
                    // told they did.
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
                    // The chat video is downloaded only when its name is non-empty; a failed fetch
                    // closes the screen.
                    if (!aVFitBean.chatVideo.isNullOrEmpty()) {
                        downChatVideoMp4(aVFitBean.chatVideo!!)
                    }
                } else if (it.dataState == DataState.STATE_FAILED) {
                    finish()
                }
            }
            mViewModel.createPreGiveGiftOrderData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // An empty order id returns early and leaves myGiftBean and the invite message
                    // set.
                    if (JUtils.isEmpty(it.result?.id)) return@observe
                    // Records the gift as "userId`giftId" before the message is sent.
                    GiftConfManager.recentlySendGifts.add(myGiftBean!!.userInfo?.userId.toString() + "`" + myGiftBean!!.giftId)
                    mITRTCAVCall.sendGiftMessage(myGiftBean, it.result?.id, myGiftNumber)
                    myGiftBean = null
                    inviteSendGiftMessageInfo = null
                }
            }
            mViewModel.refusePreGiftOrderData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    myGiftBean = null
                }
            }
            mViewModel.passPreGiftOrderData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    myGiftBean = null
                    inviteSendGiftMessageInfo = null
                }
            }
            mViewModel.creatRoomData.observe(this@TRTCVideoCallActivity) {
                //判断结果
                if (it.roomId == 0) {
                    mITRTCAVCall.hangup()
                    finishActivity()
                    showToast("房间创建失败")
                } else {
                    roomId = it.roomId

                    // On success, the group conversation opens and this screen closes.
                    ARouter.getInstance().build(Constants.PathRongCloud)
                        .withString("ConversationType", Conversation.ConversationType.GROUP.getName())
                        .withString("targetId", it.groupId)
                        .withString("title", myInfo.nick)
                        .navigation()
                    finish()
                }
            }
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
                        // Starts the countdown only when the payer has less than one minute left;
                        // e.g. minute 0 and consumeTime 4 give (0 + 1 + 4) * 60 = 300 seconds.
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
                if (it.dataState == DataState.STATE_SUCCESS) {
                    val data = it.result ?: return@observe
                    // The dialog is only shown while the activity is not finishing, so it is not
                    // attached to a closing window.
                    if(!isFinishing){
                        if (data.prefer == 1) {
                            try {
                                if(!isFinishing){
                                    CommonUtils.showPreferentialDialog(mContext,
                                        data.oriGold.toString(),
                                        data.deduDesc.toString(),
                                        if(myInfo.sex == 1) true else false,
                                        object : RechargeCallBack {
                                            override fun close(view: View, dialog: BaseDialog,
                                            ) {
                                                // Closing clears the preferential choice and
                                                // dismisses the dialog; sure only records the
                                                // choice.
                                                mIsPreferential = false
                                                dialog.dismiss()
                                            }

                                            override fun sure(view: View, dialog: BaseDialog) {
                                                mIsPreferential = true
                                            }
                                        })
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            mCommonViewModel.requestCheckBalanceGold()
            mCommonViewModel.loadingLiveData.observe(this@TRTCVideoCallActivity) {
                if (it.needLoading) {
                    showLoading(it.loading)
                } else {
                    showLoading(false)
                }
            }

            mCommonViewModel.checkBalanceGoldData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    // Elvis binds tighter than ==, so this reads as (sis_vip ?: 0) == 2; a missing
                    // result or a null sis_vip counts as 0 and never triggers the VIP refresh.
                    if (it.result?.sis_vip ?: 0 == 2) {
                        CommonUtils.getUserVipInfo(this@TRTCVideoCallActivity, true)
                    }
                }
            }

            mCommonViewModel.giftConfData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    val items = it.result?.items ?: return@observe
                    // Replaces the shared gift list as a whole, so earlier entries do not remain.
                    GiftConfManager.items.clear()
                    GiftConfManager.items.addAll(items)
                }
            }

            mCommonViewModel.newGiveGiftOrderData.observe(this@TRTCVideoCallActivity) {
                it.let {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        // The order reply is only acted on while a gift is pending; otherwise the
                        // user is told the gift failed.
                        if (myGiftBean != null) {

                            if (JUtils.isEmpty(it.result?.id)) return@observe

                            mITRTCAVCall.sendGiftMessage(myGiftBean, it.result?.id, myGiftNumber)
                            myGiftBean = null
                            inviteSendGiftMessageInfo = null

                        } else {
                            showToast("礼物赠送失败，请稍后再试！")
                        }
                        return@observe
                    }


                    // A failed order opens the recharge picker built from
                    // mCommonViewModel.payList.
                    if (it.dataState == DataState.STATE_FAILED) {

                        CommonUtils.paySelectAlertDialog(
                            this@TRTCVideoCallActivity,
                            mCommonViewModel.payList,
                            "钻石不足,请前往充值",
                            object : BaseNoModelDialog.OnListener {
                                override fun onSelected(
                                    dialog: BaseDialog?,
                                    data: HashMap<String, Any>?,
                                ) {
                                    mCommonViewModel.walletCreateOrder(data!!["sku_id"].toString())
                                }
                            })
                        return@observe
                    }
                }
            }
            mCommonViewModel.goldQueryListData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    (it.oriData as List<String>).run {
                        CommonUtils.paySelectAlertDialog(this@TRTCVideoCallActivity,
                            this,
                            "钻石不足,请前往充值",
                            object : BaseNoModelDialog.OnListener {
                                override fun onSelected(
                                    dialog: BaseDialog?,
                                    data: HashMap<String, Any>?,
                                ) {
                                    mCommonViewModel.walletCreateOrder(data!!["sku_id"].toString())
                                }

                            })
                    }
                }
            }

            mCommonViewModel.walletCreateOrderData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    it.result?.let {
                        // Without an orderRecord, no payment is started.
                        if (it.orderRecord == null) return@observe
                        // A match with WechatPay.TRTCVideoCallActivity pays through WeChat using
                        // orderNo; any other value shows loading and pays through Alipay with the
                        // orderRecord.
                        when (Constants.wechatPay) {
                            WechatPay.TRTCVideoCallActivity -> {
                                WXAPIUtils.getInstance().sendPayReq(it.orderNo)
                            }
                            else -> {
                                showLoading(true)
                                mCommonViewModel.aliPay(it.orderRecord!!, this@TRTCVideoCallActivity)
                            }
                        }
                        Log.e("walletCreateOrderData", JsonUtils.pojo2Json(it.orderRecord!!))
                    }
                }
            }

            mCommonViewModel.subPayData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    ToastUtils.show("购买成功")
                    paySuccess()
                }
            }
            mCommonViewModel.getUserCPData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    val item = it.result?.retdata?.getCp ?: return@observe
                    getCpBean.cp = item.cp
                    mCommonViewModel.getHisPage()
                }
            }
            mCommonViewModel.getHisPageData.observe(this@TRTCVideoCallActivity) {
                if (it.dataState == DataState.STATE_SUCCESS) {
                    val hisPageArray = it.result?.retdata?.hisPage ?: return@observe
                    // The card count is taken from the number of hisPage entries.
                    setCardCount(mContext, hisPageArray.size, null)
                }
            }
        }
    }

    private fun initBeauty() {
        mLayoutBeautyPanel = AVCallBeautyPanelDialog(mContext)


        val beautyInfo: BeautyInfo = BeautyUtils.createBeautyInfo(BeautyUtils.readAssetsFile("default_beauty_data.json"))
        mLayoutBeautyPanel.setBeautyInfo(beautyInfo)
        // Reads mITRTCAVCall, so that lateinit must be assigned before initBeauty runs, or an
        // UninitializedPropertyAccessException is thrown.
        mLayoutBeautyPanel.setBeautyManager(mITRTCAVCall.getTRTCCloud().getBeautyManager())
    }

    private fun trickForFirstVideoError() {
        LgU.d("--TRTCVideoCallActivity", "---- trickForFirstVideoError")
        // The flag is read and then cleared at once, so the trick screen opens only on the first
        // call stored in SpUtils.
        val firstCallOther: Boolean = SpUtils.getBoolean("first_call_other", true)
        SpUtils.put("first_call_other", false)
        if(firstCallOther) {
            Handler(Looper.getMainLooper()).postDelayed({
                // The activity may be gone by the time the 500 ms delay ends, so navigation is
                // skipped once it is destroyed.
                if (!isDestroyed){
                    ARouter.getInstance().build("/mine/MyTrickVideoActivity").navigation()
                }
            }, 500) // 延迟时间，单位为毫秒
        }
    }

    internal fun dealCreatRoomRequest(targetUserId: String) {
        // A non-numeric targetUserId sends no request at all.
        targetUserId.toIntOrNull()?.let {
            // The choice made in the preferential dialog picks which create-room request is sent.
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

    internal fun startOutgoingCall(targetUserId: String): Boolean {
        val callResult = mITRTCAVCall.call(targetUserId, 2)
        // Only 0 means the call started. Any other result is kept in mBlockedCallStartResult,
        // shown as a toast, and the screen closes.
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

    private fun startCallForegroundService() {
        // Starts the service at most once per instance, and never while the activity is finishing
        // or destroyed; the flag is set before the call.
        if (mCallForegroundServiceStarted || isFinishing || isDestroyed) return
        mCallForegroundServiceStarted = true
        CallForegroundService.start(this, mCallForegroundServiceOwnerId, true, intent)
    }
}
