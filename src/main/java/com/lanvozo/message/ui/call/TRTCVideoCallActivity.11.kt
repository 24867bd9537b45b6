package com.lanvozo.message.ui.call

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.utils.IMTipSender
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.utils.getName
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.GiftBottomEqualDialog
import com.lanvozo.common.widget.dialog.InviteGiftBottomDialog
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.common.widget.dialog.PublicDialog
import com.lanvozo.common.widget.dialog.VipGiftTipDialog
import com.lanvozo.message.R
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.ui.videolayout.TRTCVideoLayout
import com.tencent.liteav.ui.videolayout.TRTCVideoLayoutManager
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker
import java.io.File

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>(){

    lateinit var mITRTCAVCall : ITRTCAVCall

    private val getCpBean = GetCpBean("0", 0.0)
    private var chatJsonBean = ChatJsonBean()
    var giftBottomDialog: GiftBottomEqualDialog? = null
    var mCallType = 0

    private var inviteGiftBottomDialog: InviteGiftBottomDialog?=null
    private var userBeanBalance: String? = null
    lateinit var mOppositeUserModel: UserModel
    private var myGiftNumber = 0
    private var myGiftBean: GiftBean? = null
    private var mVideoPlayer: NativeVideoPlayer?=null
    private var mCallUiStarted = false
    private var giftBlacklistCheckInFlight = false

    private fun sendChatTip(message: String, fromAccount:String, toAccount:String) {
        // The cp is refreshed before every send, so each message carries the current intimacy
        // value.
        chatJsonBean.cp = getCpBean.cp.toString()
        IMTipSender.sendChatTip(fromAccount,toAccount, message, "1",
            null, 0, null, chatJsonBean.id, chatJsonBean.name,
            loginInfo.lvMember.toString(), chatJsonBean.cp)
    }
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
    private fun sendInviteGiftTip(giftBean: GiftBean, giftNumber: Int) {
        chatJsonBean.cp = getCpBean.cp.toString()
        // Type "5" tip, sent from the other user to us, naming the invited gift and count.
        IMTipSender.sendChatTip(mOppositeUserModel.userId, loginInfo.userId.toString(), "", "5",
            giftBean.name, giftNumber, null, chatJsonBean.id, chatJsonBean.name, loginInfo.lvMember.toString(), chatJsonBean.cp)
    }
    private fun addUserToManager(userModel: UserModel, strFrom:String):TRTCVideoLayout? {
        DemoLog.d("--sslfc", "addUserToManager-- "+userModel+"  strFrom: "+strFrom)
        val manager: TRTCVideoLayoutManager = mBinding?.tRTCVideoLayoutManager ?: return null
        // An existing layout for this user is reused; a new one is allocated only when none
        // exists.
        var layout = manager.findCloudViewView(userModel.userId)
        if (null == layout) {
            layout = manager.allocCloudVideoView(userModel.userId)
        }
        // Returns null when the binding is gone or no layout could be allocated.
        if (layout == null) return null
        //设置昵称
        layout.userNameTv.text = userModel.userName
        //设置头像
        if (!TextUtils.isEmpty(userModel.userAvatar)) {
            loadImage( mContext,layout.headImg, userModel.userAvatar, R.drawable.ic_head_default)
        }
        return layout
    }
    override fun onBackPressed() {
        PublicDialog(mContext) { type ->
            if (type == 2) {
                // Hang up before finishing, so leaving the screen also ends the call.
                mITRTCAVCall.hangup()
                finishActivity()
            }
        }.setTitle("提示").setContent("您是否结束当前通话").show()
    }
    private fun openSendGiftDialog() {
        giftBottomDialog = GiftBottomEqualDialog(mContext, userBeanBalance,false, { page ->
            mCommonViewModel.requestGetGiftConf(page)
        }, { giftBean, number ->
            myGiftBean = giftBean
            myGiftNumber = number
            runAfterGiftBlacklistCheck { sendCustomGiftIM(number, giftBean) }

        }, {
            mCommonViewModel.requestGoldQueryList(1)
        }, {
        },{
            // Invite gifting needs an intimacy of at least 50. The initial cp is 0.0, so it is
            // refused until cp is raised.
            if (getCpBean.cp < 50){
                showToast("亲密度不足50℃无法使用邀请送礼功能")
                // This tip is sent from the other user to us, so it appears on our side of the
                // chat.
                sendChatTip("亲密度不足50℃无法使用邀请送礼功能",mOppositeUserModel.userId, loginInfo.userId.toString())
                giftBottomDialog?.dismiss()
            }else
            {
                inviteGiftBottomDialog= InviteGiftBottomDialog(mContext,{ giftBean ->
                    myGiftBean = giftBean
                },{ inviteGiftBeanItem, number ->
                    runAfterGiftBlacklistCheck {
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
        // A second tap while a check is pending is refused, so one gift action cannot run twice
        // from overlapping callbacks.
        if (giftBlacklistCheckInFlight) {
            ToastUtil.show("正在校验拉黑状态，请稍候")
            return
        }
        // A null or blank peer id aborts before the flag is set, so no check is left pending.
        val peer = mOppositeUserModel.userId ?: ""
        if (peer.isBlank()) {
            ToastUtil.show("拉黑状态校验失败，请稍后重试")
            return
        }
        giftBlacklistCheckInFlight = true
        BlacklistInteractionChecker.checkBothDirectionsBeforeSensitiveAction(peer) { code, _, _ ->
            runOnUiThread {
                // The flag is cleared on the UI thread before the result is handled, so a failed
                // check still lets the user retry.
                giftBlacklistCheckInFlight = false
                // Code 0 means neither side has blocked the other; 1 means we blocked them; 2
                // means they blocked us; any other code is treated as a failed check.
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

    private fun downChatVideoMp4(chatVideo: String) {

        // No preview video is downloaded or played when the call type is 2.
        if(mCallType != 2) {

            val saveDir = mContext.getExternalFilesDir(null).toString() + "/download/"
            val saveName = chatVideo.getName(".mp4").toString()

            DownloadUtil.get().download2(chatVideo, saveDir, saveName, object : DownloadUtil.OnDownloadListener2 {
                override fun onDownloadSuccess(file: File?, strType: String?) {

                    // The call UI may have started, or the activity closed, while the file was
                    // downloading; the preview is then dropped.
                    if (mCallUiStarted || isFinishing || isDestroyed) {
                        return
                    }

                    // Type "1" plays at once; any other type waits 1500 ms. The delayed run does
                    // not repeat the check above.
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
    private fun showFirstRechargeDialog(list: MutableList<GoldSetMealItemBean>) {
        var goldSetMealItemBean:GoldSetMealItemBean?=null
        // If several items match, the last one in the list wins.
        for (i in list) {
            if (i.saleType == 3&&i.isShowSale==1)
            {
                goldSetMealItemBean = i
            }
        }
        if (null!=goldSetMealItemBean) {
            FirstRechargeDialog(mContext, goldSetMealItemBean) { dialog, item ->
                when (item) {
                    1 ->
                        PayBottomDialog(mContext,goldSetMealItemBean.price.toString(),
                            arrayListOf(
                                DialogPayBean("微信支付", R.drawable.ic_pay_wechat, 1, true),
                                DialogPayBean("支付宝", R.drawable.ic_pay_alipay, 2, false)
                            ),{ position ->
                                dialog.dismiss()
                                mCommonViewModel.createRechargeOrder(goldSetMealItemBean.price.toString(),
                                    position,0,Constant.go_trtc_video_call_2,
                                    null,goldSetMealItemBean.saleType,goldSetMealItemBean.gold)
                            }).show()
                    // Option 2 skips the offer and shows the full recharge list.
                    2 ->
                        showRechargeDialog(list)
                    else -> {
                    }
                }
            }.show()
        }else
        {
            // With no visible first-recharge item, the normal recharge dialog opens instead.
            showRechargeDialog(list)
        }
    }
}
