/*
 * Runs a one-to-one chat on the IM UI kit's chat layout. initView wires the layout's send, photo,
 * call and item listeners and a muted preview player. initListener subscribes to event-bus events
 * that clear history, close the chat, post tips or update the intimacy value, while initViewModel
 * reacts to network results and initData starts the first requests. A message prepared through
 * prepareChatMessageSend waits in activeSettlement while the backend computes its fee;
 * finishActiveChatSettlement then builds the IM message, and publicSendMessage stamps member level
 * and intimacy on it. Gifts go from order to paid order to gift message and animation behind a
 * two-way blacklist check; recharge goes gold list, wallet order, sub-pay, payOrder.
 */
package com.lanvozo.message.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.common.bean.GetCpBean
import com.lanvozo.common.bean.GiftBean
import com.lanvozo.common.bean.SendMsgTMPBean
import com.lanvozo.common.bean.TXCloudRequestInfo
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.callback.OnGiftVideoCallBack
import com.lanvozo.common.helper.awardImage.CustomAwardImageMessage
import com.lanvozo.common.helper.awardImage.CustomAwardImageTIMUIController
import com.lanvozo.common.helper.awardText.CustomAwardTextMessage
import com.lanvozo.common.helper.gift.CustomGiftMessage
import com.lanvozo.common.helper.groupGift.CustomGroupGiftMessage
import com.lanvozo.common.helper.inviteGift.CustomInviteGiftMessage
import com.lanvozo.common.helper.noAwardGift.CustomNoAwardGiftMessage
import com.lanvozo.common.helper.receiveImage.CustomReceiveImageMessage
import com.lanvozo.common.helper.receiveImage.CustomReceiveImageTIMUIController
import com.lanvozo.common.helper.trueWords.CustomTrueWordsMessage
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.utils.IMTipSender
import com.lanvozo.common.utils.PictureSelectorUtils
import com.lanvozo.common.utils.ToastUtil
import com.lanvozo.common.utils.getName
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.payOrder
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.CompleteAuthenticationDialog
import com.lanvozo.common.widget.dialog.GiftBottomEqualDialog
import com.lanvozo.common.widget.dialog.InviteGiftBottomDialog
import com.lanvozo.common.widget.dialog.MoreMenuDialog
import com.lanvozo.common.widget.dialog.OpenPermissionDialog
import com.lanvozo.common.widget.dialog.PublicDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.message.R
import com.lanvozo.message.bean.CallSendMessageBean
import com.lanvozo.message.databinding.ActivityChatBinding
import com.lanvozo.message.ui.dialog.SweetCardGiftDialog
import com.lanvozo.message.viewModel.MessageViewModel
import com.opensource.svgaplayer.SVGAParser
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.liteav.login.ProfileManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker.BlacklistChangeEvent
import com.tencent.rtmp.ui.TXCloudVideoView
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.net.URL

/**
 * The chat with one user (extra "chatInfo"). Each message is checked (profiles loaded, a female sender verified,
 * the peer's price known), then settled by the backend from the sender's gold before it goes out over IM; a free
 * text goes out at once. Also gifts, true words, the paid contact message, the sweet card and calls.
 */
@Route(path = "/message/ChatActivity")
class ChatActivity : BaseActivity<ActivityChatBinding>() {
    /**
     * Both view models come from Koin on first access; their observers are registered in
     * initViewModel.
     */
    val mViewModel: MessageViewModel by viewModel()
    val mCommonViewModel: CommonViewModel by viewModel()
    lateinit var mChatInfo: ChatInfo
    /**
     * One Gson instance serialises every custom message and the cloud data, and parses incoming
     * custom messages.
     */
    val gson = Gson()

    /** 0 until loaded, 1 male, 2 female. */
    var mySex = 0
    var otherSex = 0
    /**
     * userIsReal and userStatus come from myInfoData; a female user (mySex 2) may call only with
     * userIsReal 1 and userStatus 2, see checkCallAllowed.
     */
    var userIsReal = 0
    var userStatus = 0
    var role = 0

    /** The peer, once loaded. */
    lateinit var userBean: UserBean
    var bothIsFocus = false
    var mediaUri = ""
    var mediaContent = ""
    /**
     * Copied into each PendingChatSend when it is created, so a voice length must be set here
     * before the voice is prepared; only type 4 messages read it.
     */
    var duration = 0

    /** What was uploaded: 2 voice, 3 image. */
    var qiNiuType = 0
    /**
     * Current image size, read by SendMsg2S for image uploads and ignored for voice.
     */
    var imgWidth = 0
    var imgHeight = 0
    var callType = 1
    /**
     * Intimacy with the peer, updated by getUserCPData, the messageGetCp and callSendGift events,
     * and each paid gift order; every sent message and tip carries its current value.
     */
    var currentCp = 0.0
    /**
     * Source of the gift fields in giftOrderPaid when myGiftBean is null at payment time.
     */
    var groupGiftMessage = CustomGroupGiftMessage()
    /**
     * A call deferred until giveSweetCardData succeeds; it is cleared before running, so each
     * success runs it at most once.
     */
    var pendingSweetCardCall: (() -> Unit)? = null
    /**
     * Empty until a peer video url arrives; once set, later detail results never restart the
     * preview.
     */
    var videoInfoUrl = ""
    /**
     * At most one message awaits its fee: while this is non-null prepareChatMessageSend refuses
     * new ones, and a result that is neither loading nor success clears it.
     */
    private var activeSettlement: PendingChatSend? = null
    /**
     * True from a detail request until any non-loading result, successful or not, arrives.
     */
    private var userDataLoading = false
    /**
     * Set on the first qualifying mounts result, so the entrance animation plays once per activity
     * and judgeShowMounts stops asking.
     */
    private var mountsShown = false
    /**
     * Guards runAfterGiftBlacklistCheck, so a second tap during a check is turned away instead of
     * queuing a second action.
     */
    private var giftBlacklistCheckInFlight = false
    /**
     * The invitation being paid; passPreGiftOrderData releases it on any finished result and marks
     * it paid only on success.
     */
    private var acceptingInvite: MessageInfo? = null
    /**
     * The balance as text, "0" until myInfoData succeeds; the gift panel is opened with it.
     */
    private var myGold = "0"
    private var giftBottomDialog: GiftBottomEqualDialog? = null
    private var inviteGiftBottomDialog: InviteGiftBottomDialog? = null
    /**
     * The gift picked in either panel and its count; sendGift, giftOrderPaid and the invitation
     * tip read them.
     */
    private var myGiftBean: GiftBean? = null
    private var myGiftNumber = 0
    /**
     * Carries the chosen recharge through three requests: it is created with price and pay type,
     * given its merchant order number, then used for sub-pay and payOrder.
     */
    private var subPayParams: SubPayParams? = null
    private var mVideoPlayer: NativeVideoPlayer? = null
    private val giftVideoCallBack: OnGiftVideoCallBack = GiftVideoCallback()

    /** A message waiting for its settlement; type 1 text, 2 emoji, 3 image, 4 voice. */
    class PendingChatSend(
        val type: Int, val content: String, val width: Int, val height: Int, val duration: Int, val receiverId: String
    ) {
        // Filled from the fee result before the message is built; both values end up in the text
        // and image message fields.
        var feeGold = 0.0
        var chatCard = false
    }

    override fun getLayoutId() = R.layout.activity_chat

    override fun init() {
        initImmersionBar()
        // The cast throws when the extra is missing, so this activity must be started with a
        // ChatInfo under "chatInfo".
        mChatInfo = intent.getSerializableExtra("chatInfo") as ChatInfo
    }

    override fun initView() {
        mBinding?.let {
            it.activity = this
            it.tvTitle.text = mChatInfo.chatName
            val chatLayout = it.chatLayout
            chatLayout.setLoaddingNoDataListener(NoDataCallback(this))
            chatLayout.setChatInfo(mChatInfo)
            chatLayout.inputLayout.setSendMessageListener(ChatSendMessageListener(this))
            chatLayout.inputLayout.photoButton.setOnClickListener { selectPicture() }
            chatLayout.inputLayout.callButton.setOnClickListener { checkCallAllowed { showCallMenu() } }
            // Taps on messages, visible item reports and custom message drawing each go to their
            // own handler; drawCustomMessage renders every custom message.
            chatLayout.messageLayout.setOnItemClickListener(ChatMessageClickListener(chatLayout, this))
            chatLayout.messageLayout.setVisibleItemsListener(VisibleItemsLogger())
            chatLayout.messageLayout.setOnCustomMessageDrawListener { parent, info, position -> drawCustomMessage(parent, info, position) }
            // The gift animation view hides itself when its video ends.
            it.giftVideoView.setOnVideoEndedListener { it.giftVideoView.visibility = View.GONE }
            val videoView = TXCloudVideoView(this)
            // The preview spans the width and is half the screen width tall, e.g. 540 px high on a
            // 1080 px wide screen.
            chatLayout.layVideoShow.addView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels / 2))
            mVideoPlayer = NativeVideoPlayer(mContext).apply {
                setPlayerView(videoView)
                setListener(VideoPlayerListener(it, this@ChatActivity))
            }
        }
    }

    override fun initListener() {
        LiveEventBus.get("cleanChatHistory", Any::class.java).observe(this) { mBinding?.chatLayout?.messageLayout?.setData(emptyList()) }
        LiveEventBus.get("clickMessagePicture", String::class.java).observe(this) { showPicture(it) }
        LiveEventBus.get("blacklist_interaction_change", BlacklistChangeEvent::class.java).observe(this) {
            // Only the peer being added to a blacklist closes the chat; a removal, or an event
            // about another user, is ignored.
            if (it.userId == mChatInfo.id && it.added) finish()
        }
        LiveEventBus.get("deleteFriend", String::class.java).observe(this) { if (it == mChatInfo.id) finish() }
        LiveEventBus.get("call_end_sweet_card_used", String::class.java).observe(this) {
            // The payload is "peerId|discount": "42|8" for peer 42 posts a tip with 8 as the
            // discount, and a payload without a second part leaves the discount blank. The tip
            // goes from the peer to me.
            val parts = it.split("|")
            if (parts[0] == mChatInfo.id) sendChatTip("您的${parts.getOrElse(1) { "" }}折甜蜜卡已使用", mChatInfo.id, loginInfo.userId.toString())
        }
        LiveEventBus.get("getSDPermission", Any::class.java).observe(this) { showToast("权限已开启，请按住说话") }
        LiveEventBus.get("messageGetCp", GetCpBean::class.java).observe(this) {
            // Only a cp update where this chat's peer is sender or receiver changes currentCp.
            if (mChatInfo.id == it.receiverUserID || mChatInfo.id == it.senderUserID) currentCp = it.cp
        }
        LiveEventBus.get("callSendGift", CallSendMessageBean::class.java).observe(this) {
            // A gift sent during a call is reposted here only when it went to this chat's peer,
            // carrying the call's intimacy value.
            if (it.toUserId.toString() != mChatInfo.id) return@observe
            currentCp = it.cp
            publicSendMessage(it.messageInfo, false)
        }
    }

    override fun initViewModel() {
        mCommonViewModel.getUserCPData.observe(this) { if (it.dataState == DataState.STATE_SUCCESS) currentCp = it.result!!.cp }
        mCommonViewModel.myInfoData.observe(this) {
            if (it.dataState != DataState.STATE_SUCCESS) return@observe
            val info = it.result ?: return@observe
            mySex = info.sex
            role = info.sex
            userIsReal = info.isReal
            userStatus = info.status
            // Stored as text because it is passed straight to the gift panel.
            myGold = info.goldBalance.toString()
        }
        mCommonViewModel.userDetailData.observe(this) {
            // Loading states are skipped. Any finished result ends userDataLoading, but only a
            // success with a result replaces userBean, so a failure keeps the previous peer data.
            if (it.dataState == DataState.STATE_LOADING) return@observe
            userDataLoading = false
            val bean = it.result?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            userBean = bean
            otherSex = bean.sex
            // Mutual follow: both isFollow and isFans must be 1.
            bothIsFocus = bean.isFollow == 1 && bean.isFans == 1
            // The peer's nickname becomes the title only when the chat opened without a name.
            if (mChatInfo.chatName.isNullOrEmpty()) mBinding?.tvTitle?.text = bean.nickName
            if (videoInfoUrl.isEmpty() && bean.videoUrl.isNotEmpty()) {
                videoInfoUrl = bean.videoUrl
                // The preview starts muted and only for the first non-empty url.
                mVideoPlayer?.setMute(true)
                mVideoPlayer?.startPlay(videoInfoUrl)
            }
        }
        mViewModel.chatBeforeSendMsgFeeData.observe(this) {
            // A fee result with no message waiting, for example after the slot was cleared, is
            // ignored.
            val pending = activeSettlement ?: return@observe
            // Loading keeps the message waiting and success hands it on; any other state drops it
            // and frees the slot for the next send.
            when (it.dataState) {
                DataState.STATE_LOADING -> {}
                DataState.STATE_SUCCESS -> {
                    val result = it.result ?: return@observe
                    pending.feeGold = result.gold
                    pending.chatCard = result.chatCard == 1
                    // The first argument tells the action whether the waiting message still
                    // targets this chat's peer.
                    ChatSettlementSuccessAction(pending.receiverId == mChatInfo.id, this, result, pending, pending.chatCard).invoke()
                }
                else -> activeSettlement = null
            }
        }
        mViewModel.feeSendPhoneMsgData.observe(this) {
            val content = it.result?.data?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            // Clearing the result keeps the same value, if delivered again, from sending the
            // contact message twice; the observers below clear theirs likewise.
            it.result = null
            val message = CustomAwardTextMessage()
            message.content = content
            message.sendUserID = myInfo.userId
            message.setIMAuditContent(content)
            publicSendMessage(MessageInfoUtil.buildCustomMessage(gson.toJson(message), content, null), false)
        }
        mViewModel.sweetCardOfferData.observe(this) {
            // Offers with a discount of zero or less show no dialog.
            val offer = it.result?.takeIf { o -> it.dataState == DataState.STATE_SUCCESS && o.discount > 0 } ?: return@observe
            it.result = null
            // The dialog gets the offer's discount and threshold, plus two requests that give the
            // card for a video or an audio call.
            SweetCardGiftDialog(
                mContext, offer.discount, offer.threshold,
                SweetCardVideoGiftRequest(this, offer.discount), SweetCardAudioGiftRequest(this, offer.discount)
            ).show()
        }
        mViewModel.giveSweetCardData.observe(this) {
            if (it.dataState != DataState.STATE_SUCCESS) return@observe
            val call = pendingSweetCardCall ?: return@observe
            pendingSweetCardCall = null
            call()
        }
        mViewModel.passPreGiftOrderData.observe(this) {
            // Any finished result releases acceptingInvite; only a success marks the message paid.
            if (it.dataState == DataState.STATE_LOADING) return@observe
            val info = acceptingInvite ?: return@observe
            acceptingInvite = null
            if (it.dataState != DataState.STATE_SUCCESS) return@observe
            info.customInt = 1
            // Redraws the list so the invitation shows as given and loses its click handler.
            mBinding?.chatLayout?.messageLayout?.adapter?.notifyDataSetChanged()
            showToast("赠送成功")
        }
        mCommonViewModel.aVDialC2CData.observe(this) {
            val result = it.result?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            it.result = null
            // Status 2 with a male user means too little gold and opens recharge. Status 1 fetches
            // the peer's call profile and continues in AvCallUserInfoCallback. Other statuses, and
            // status 2 for a non-male user, do nothing.
            if (result.status == 2 && mySex == 1) {
                showToast("金币余额不足")
                mCommonViewModel.requestGoldQueryList(1)
            } else if (result.status == 1) {
                ProfileManager.getInstance().getUserInfoByUserId(mChatInfo.id, AvCallUserInfoCallback(this, result))
            }
        }
        mCommonViewModel.giftConfData.observe(this) {
            if (it.dataState != DataState.STATE_SUCCESS) return@observe
            // Whichever panel exists receives the list; both may be set.
            giftBottomDialog?.setGiftList(it.result)
            inviteGiftBottomDialog?.setGiftList(it.result)
        }
        mCommonViewModel.newGiveGiftOrderData.observe(this) {
            when (it.dataState) {
                DataState.STATE_SUCCESS -> it.result?.let { order ->
                    it.result = null
                    // A paid order carries the new intimacy value along with its number.
                    giftOrderPaid(order.orderNo, order.cp)
                }
                DataState.STATE_NO_BEAN -> {
                    // Resetting the state keeps the same no-balance result, if delivered again,
                    // from reopening recharge.
                    it.dataState = null
                    mCommonViewModel.requestGoldQueryList(1)
                }
                else -> {}
            }
        }
        mCommonViewModel.sendInviteGiftNewData.observe(this) {
            // The invitation tip needs myGiftBean, which the invite panel set before the request;
            // without it nothing is sent.
            val orderNo = it.result?.orderNo?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            it.result = null
            val gift = myGiftBean ?: return@observe
            IMTipSender.sendInviteGift(
                loginInfo.userId.toString(), mChatInfo.id, gift.id, gift.type.toString(), gift.name, gift.animation, gift.iconUrl,
                myGiftNumber, gift.goldCount.toString(), gift.amt.toString(), loginInfo.userId.toString(), orderNo,
                null, null, loginInfo.lvMember.toString(), currentCp.toString()
            )
            showToast("邀请已发送")
        }
        mCommonViewModel.goldQueryListData.observe(this) {
            val list = it.result?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            it.result = null
            // The chosen item's price and pay type are remembered with an empty merchant order
            // number, which walletCreateOrderData fills in.
            RechargeBeanBottomDialog(mContext, list, { item, payType ->
                subPayParams = SubPayParams(loginInfo.userId, item.price, 1, "", payType)
                // Creating the wallet order starts the chain that continues in
                // walletCreateOrderData.
                mCommonViewModel.requestWalletCreateOrder(item.id, payType)
            }, {}).show()
        }
        mCommonViewModel.walletCreateOrderData.observe(this) {
            val orderNo = it.result?.data?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            it.result = null
            // A wallet order with no remembered recharge is not paid.
            subPayParams?.let { params ->
                params.merchantOrderNo = orderNo
                mCommonViewModel.requestSubPay(params)
            }
        }
        mCommonViewModel.subPayData.observe(this) {
            val pay = it.result?.takeIf { _ -> it.dataState == DataState.STATE_SUCCESS } ?: return@observe
            it.result = null
            // payOrder opens payment with the remembered pay type.
            subPayParams?.let { params -> payOrder(this, params.payType, pay) }
        }
        mCommonViewModel.getMyMountsData.observe(this) {
            // Only a mount marked as set (isSetting 1) is shown.
            val mounts = it.result?.takeIf { m -> it.dataState == DataState.STATE_SUCCESS && m.isSetting == 1 } ?: return@observe
            if (mountsShown) return@observe
            mountsShown = true
            mBinding?.svgaImageView?.let { view ->
                view.visibility = View.VISIBLE
                SVGAParser(mContext).decodeFromURL(URL(mounts.mountsURL), SvgaParseCallback(this, view))
            }
        }
    }

    override fun initData() {
        // Starts four loads: my info, the peer's detail (forced), the intimacy value and a sweet
        // card offer. The last three convert the chat id with toInt, so the id must be numeric.
        mCommonViewModel.requestGetMyInfo(true)
        retryCurrentChatUserData(true)
        mCommonViewModel.requestGetUserCP(mChatInfo.id.toInt())
        mViewModel.requestSweetCardOffer(mChatInfo.id.toInt())
    }

    override fun click(view: View) {
        mBinding?.run {
            when (view) {
                ivBack -> finish()
                tvGift -> openGiftDialog()
                tvSetting -> ARouter.getInstance().build("/message/FriendProfileActivity").withSerializable("content", mChatInfo).navigation()
                tvTrueWords -> showTrueWordsDialog()
                // The entered contact text goes to FeeSendPhoneMsgAction; a paid result comes back
                // through feeSendPhoneMsgData and is sent as a text message.
                tvPhone -> inputDialog("发送联系方式", "输入您的联系方式（付费发送）") { FeeSendPhoneMsgAction(this@ChatActivity).invoke(it) }
            }
        }
    }

    /** Fetches the peer again; a fetch under way is not repeated unless [force]. */
    fun retryCurrentChatUserData(force: Boolean) {
        if (userDataLoading && !force) return
        userDataLoading = true
        // The result arrives in userDetailData, which resets userDataLoading.
        mCommonViewModel.requestGetUserDetail(mChatInfo.id.toInt())
    }

    /** Sends with the sender's member level and the chat's intimacy in the message's cloud data. */
    fun publicSendMessage(info: MessageInfo?, retry: Boolean) {
        // The cloud data must be set before sendMessage; a null info is passed on unchanged.
        info?.timMessage?.cloudCustomData = gson.toJson(ChatJsonBean(lv = loginInfo.lvMember.toString(), cp = currentCp.toString()))
        mBinding?.chatLayout?.sendMessage(info, retry)
    }

    /** Settles a message with the backend before it is sent (one at a time); it goes out in finishActiveChatSettlement. */
    fun prepareChatMessageSend(type: Int, content: String, width: Int = 0, height: Int = 0) {
        if (activeSettlement != null) {
            // The second message is rejected, not queued.
            showToast("消息发送中，请稍候")
            return
        }
        // duration is captured now, so later changes do not alter this message.
        activeSettlement = PendingChatSend(type, content, width, height, duration, mChatInfo.id)
        // The fee request carries only the peer id and message type; the content stays in
        // activeSettlement.
        mViewModel.requestChatBeforeSendMsgFee(mChatInfo.id.toInt(), type)
    }

    /** An uploaded voice or image is settled, then sent. */
    fun SendMsg2S(info: TXCloudRequestInfo) {
        // qiNiuType 2 sends the url as voice (type 4); any other value sends it as an image (type
        // 3) with the current imgWidth and imgHeight.
        if (qiNiuType == 2) prepareChatMessageSend(4, info.url) else prepareChatMessageSend(3, info.url, imgWidth, imgHeight)
    }

    /** Sends the settled message with its fee. */
    fun finishActiveChatSettlement(pending: PendingChatSend) {
        // The identity check keeps an older message from clearing a newer one's slot.
        if (activeSettlement === pending) activeSettlement = null
        // The peer's text price, or "0" while userBean is not loaded or the price is null.
        val price = (if (::userBean.isInitialized) userBean.txt_chat_cost else null) ?: "0"
        val card = if (pending.chatCard) "1" else "0"
        // Type 1 becomes a text custom message and 4 a plain voice message without fee fields.
        // Every other type, 2 and 3 included, becomes an image custom message summarised as [表情]
        // for 2 and [图片] otherwise.
        val info = when (pending.type) {
            1 -> CustomAwardTextMessage().run {
                content = pending.content
                // typea holds the peer's price text, and feegold the fee from the fee result.
                typea = price
                feegold = pending.feeGold.toString()
                chatcard = card
                sendUserID = myInfo.userId
                setIMAuditContent(pending.content)
                MessageInfoUtil.buildCustomMessage(gson.toJson(this), pending.content, null)
            }
            4 -> MessageInfoUtil.buildAudioMessage(pending.content, pending.duration)
            else -> CustomAwardImageMessage().run {
                content = pending.content
                // Sizes are stored as doubles in the message JSON.
                imgWidth = pending.width.toDouble()
                imgHeight = pending.height.toDouble()
                typea = price
                feegold = pending.feeGold.toString()
                chatcard = card
                sendUserID = myInfo.userId
                IMAuditContent = pending.content
                MessageInfoUtil.buildCustomMessage(gson.toJson(this), if (pending.type == 2) "[表情]" else "[图片]", null)
            }
        }
        publicSendMessage(info, false)
    }

    /** A tip in the chat, delivered by the server as a message from [fromId] to [toId]. */
    fun sendChatTip(content: String, fromId: String, toId: String) {
        // Level and intimacy are sent along as text, as with publicSendMessage.
        IMTipSender.sendChatTip(fromId, toId, content, "1", null, 0, null, null, null, loginInfo.lvMember.toString(), currentCp.toString())
    }

    fun sendChatCardUsedTips() {
        // Sent as from the peer to me, like the sweet card tip in initListener.
        sendChatTip("本条消息已使用聊天卡", mChatInfo.id, loginInfo.userId.toString())
    }

    /** Pays for the chosen gift (the gift panel's confirm); a paid order sends the gift message. */
    fun sendGift() {
        val gift = myGiftBean ?: return
        runAfterGiftBlacklistCheck {
            // The gold total is goldCount times the count, e.g. 52 gold × 3 gives 156.0; the order
            // is created only after the blacklist check passes.
            mCommonViewModel.requestCreateGiftOrder(mChatInfo.id.toInt(), myGiftNumber, gift.goldCount.toDouble() * myGiftNumber, 1, gift.id, 0)
        }
    }

    private fun openGiftDialog() {
        // Cleared on each opening so that sendGift and giftOrderPaid do not reuse a gift from an
        // earlier panel.
        myGiftBean = null
        giftBottomDialog = GiftBottomEqualDialog(mContext, myGold, true, { mCommonViewModel.requestGetGiftConf(it) }, { gift, number ->
            myGiftBean = gift
            myGiftNumber = number
            // The confirmation shows the same total as the order, e.g. 52 × 3 = 156 gold;
            // SendGiftCallback receives the answer.
            PublicDialog(mContext, SendGiftCallback(this)).setTitle("赠送礼物")
                .setContent("确定赠送${gift.name}x$number（${gift.goldCount * number}金币）吗？").show()
        }, { mCommonViewModel.requestGoldQueryList(1) }, {}, {
            giftBottomDialog?.dismiss()
            // The invite panel replaces the gift panel; its gift list comes from the request below
            // through giftConfData.
            inviteGiftBottomDialog = InviteGiftBottomDialog(mContext, { myGiftBean = it }, { gift, number ->
                runAfterGiftBlacklistCheck {
                    myGiftBean = gift
                    myGiftNumber = number
                    mCommonViewModel.getSendInviteGiftNew(gift.id, number)
                    inviteGiftBottomDialog?.dismiss()
                }
            })
            inviteGiftBottomDialog?.show()
            mCommonViewModel.requestGetGiftConf(1)
        }, {})
        giftBottomDialog?.show()
    }

    /** The gift of a paid order goes out as a gift message (the panel's gift, else the one given again) and plays. */
    private fun giftOrderPaid(orderNo: String, cp: Double) {
        currentCp = cp
        // Read before the reset below; a null gift falls back to groupGiftMessage.
        val gift = myGiftBean
        val message = CustomGiftMessage().apply {
            if (gift != null) {
                giftId = gift.id.toString(); giftName = gift.name; giftImage = gift.iconUrl; giftAnimation = gift.animation
                giftNumber = myGiftNumber.toString(); giftGold = gift.goldCount.toString(); giftAmt = gift.amt.toString()
            } else {
                giftId = groupGiftMessage.giftId; giftName = groupGiftMessage.groupGiftName; giftImage = groupGiftMessage.giftImage
                giftAnimation = groupGiftMessage.groupGiftAnimation; giftNumber = groupGiftMessage.giftNumber
                giftGold = groupGiftMessage.giftGold; giftAmt = groupGiftMessage.giftAmt
            }
            sendUserId = loginInfo.userId.toString()
            this.orderNo = orderNo
        }
        // Reset after sending, so the next paid order without a panel gift uses groupGiftMessage.
        myGiftBean = null
        giftBottomDialog?.dismiss()
        // The summary text is [礼物] followed by the gift name.
        publicSendMessage(MessageInfoUtil.buildCustomMessage(gson.toJson(message), "[礼物]${message.giftName}", null), false)
        playGiftAnimation(message.giftAnimation)
    }

    private fun playGiftAnimation(animation: String) {
        val view = mBinding?.giftVideoView ?: return
        // A gift without an animation url shows nothing and leaves the view hidden.
        if (animation.isEmpty()) return
        view.visibility = View.VISIBLE
        val dir = "${getExternalFilesDir(null)}/download/"
        // The mp4 is downloaded into download/ under the app's external files folder, named from
        // the url by getName, and the listener plays it.
        DownloadUtil.get().download(animation, dir, animation.getName(".mp4"), DownAnimationMp4Listener(view, dir, animation.getName(".mp4"), animation))
    }

    /** Runs [action] only when neither side has blacklisted the other (gifts and other paid actions). */
    fun runAfterGiftBlacklistCheck(action: () -> Unit) {
        if (giftBlacklistCheckInFlight) {
            ToastUtil.show("正在校验拉黑状态，请稍候")
            return
        }
        giftBlacklistCheckInFlight = true
        BlacklistInteractionChecker.checkBothDirectionsBeforeSensitiveAction(mChatInfo.id) { code, _, _ ->
            runOnUiThread {
                giftBlacklistCheckInFlight = false
                when (code) {
                    0 -> action()
                    1 -> ToastUtil.show("发送失败，您已将对方拉黑")
                    2 -> ToastUtil.show("发送失败，对方已经将您拉黑")
                    else -> ToastUtil.show("拉黑状态校验失败，请稍后重试")
                }
            }
        }
    }

    /**
     * Skips the menu and passes the video choice (2) straight to CallTypeMenuListener once calls
     * are allowed; the audio shortcut below passes 1.
     */
    fun inputLayoutClick2Video() = checkCallAllowed { CallTypeMenuListener(this).invoke(DialogMenuBean("视频通话", 2)) }

    fun inputLayoutClick2CallAudio() = checkCallAllowed { CallTypeMenuListener(this).invoke(DialogMenuBean("语音通话", 1)) }

    private fun showCallMenu() {
        // The menu offers video (2) and audio (1); the choice goes to CallTypeMenuListener.
        MoreMenuDialog(mContext, arrayListOf(DialogMenuBean("视频通话", 2), DialogMenuBean("语音通话", 1)), callback = CallTypeMenuListener(this)).show()
    }

    /** Shows my mount's entrance once the chat's history is loaded. */
    fun judgeShowMounts() {
        // Asks only until a mount has been shown.
        if (!mountsShown) mCommonViewModel.requestGetMyMounts(loginInfo.userId)
    }

    /** Calls need the camera and microphone, and a female caller must be verified. */
    private fun checkCallAllowed(next: () -> Unit) {
        // Both permissions are requested together, and granted is true only when both are granted.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe { granted ->
            if (!granted) {
                OpenPermissionDialog(mContext, "音视频通话需要相机、录音权限", callback = AvCallSettingsCallback(this)).show()
            } else if (mySex == 2 && (userIsReal != 1 || userStatus != 2)) {
                // Reached only with mySex 2; until myInfoData arrives mySex is 0, so this
                // requirement is not applied yet.
                CompleteAuthenticationDialog(mContext, InputLayoutVideoAction(this)).show()
            } else {
                next()
            }
        }
    }

    private fun selectPicture() {
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted) PictureSelectorUtils().selectPic(this, false, 1, true, true, 200, MediaSelectHandler(this))
            else OpenPermissionDialog(mContext, "发送图片需要读取储存卡权限", callback = SettingsRedirectCallback(this)).show()
        }
    }

    private fun showTrueWordsDialog() {
        val layout = LinearLayout(mContext).apply { orientation = LinearLayout.VERTICAL }
        val question = EditText(mContext).apply { hint = "真心话问题" }
        val options = EditText(mContext).apply { hint = "选项，用空格分开" }
        layout.addView(question)
        layout.addView(options)
        AlertDialog.Builder(mContext).setTitle("真心话").setView(layout).setNegativeButton("取消", null)
            .setPositiveButton("发送") { _, _ ->
                val text = question.text.toString().trim()
                // Options are split on runs of whitespace with empties dropped, so "yes  no" gives
                // two options; a blank question sends nothing.
                if (text.isNotEmpty()) TrueWordsSendAction(this).invoke(SendMsgTMPBean(text, options.text.split(Regex("\\s+")).filter { it.isNotEmpty() }))
            }.show()
    }

    private fun inputDialog(title: String, hint: String, onText: (String) -> Unit) {
        val input = EditText(mContext).apply { this.hint = hint }
        // Blank input is ignored; only trimmed non-empty text reaches onText.
        AlertDialog.Builder(mContext).setTitle(title).setView(input).setNegativeButton("取消", null)
            .setPositiveButton("发送") { _, _ -> input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onText) }.show()
    }

    private fun showPicture(url: String) {
        val image = ImageView(mContext)
        loadImage(mContext, image, url)
        Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(image)
            // The full-screen image closes on a tap.
            image.setOnClickListener { dismiss() }
        }.show()
    }

    /** Custom messages by businessID: the image kinds through their controllers, the others as text. */
    private fun drawCustomMessage(parent: ICustomMessageViewGroup, info: MessageInfo, position: Int) {
        // The custom element's bytes are read as text in the platform's default charset, UTF-8 on
        // Android.
        val json = String(info.timMessage.customElem.data)
        val listener = mBinding?.chatLayout?.messageLayout?.onItemClickListener
        // JSON that fails to parse gives an empty id and falls to the else branch, which shows
        // info.extra as text.
        when (runCatching { JSONObject(json).optString("businessID") }.getOrDefault("")) {
            "award_image" -> CustomAwardImageTIMUIController.onDraw(myInfo, parent, gson.fromJson(json, CustomAwardImageMessage::class.java), position, listener, info)
            "receive_image" -> CustomReceiveImageTIMUIController.onDraw(parent, gson.fromJson(json, CustomReceiveImageMessage::class.java), position, listener, info)
            "award_text" -> parent.addMessageContentView(textView(gson.fromJson(json, CustomAwardTextMessage::class.java).content))
            "invite_gift" -> parent.addMessageContentView(inviteGiftView(json, info))
            "gift" -> parent.addMessageContentView(giftView(gson.fromJson(json, CustomGiftMessage::class.java), info))
            "true_words" -> gson.fromJson(json, CustomTrueWordsMessage::class.java).let {
                // Shows the question on one line and the options as stored on the next.
                parent.addMessageContentView(textView("真心话：${it.trueWordsName}\n${it.trueWordsOption}"))
            }
            else -> parent.addMessageContentView(textView(info.extra))
        }
    }

    /** A gift given; the giver may give it again. */
    private fun giftView(gift: CustomGiftMessage, info: MessageInfo): View {
        val layout = LinearLayout(mContext).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(textView((if (info.isSelf) "送出" else "收到") + "${gift.giftName}x${gift.giftNumber}"))
        giftVideoCallBack.onAchieve(gift.giftId, gift.giftAnimation, layout)
        // Giving again is offered only on my own gifts, and only after the peer's detail has
        // loaded.
        if (info.isSelf && ::userBean.isInitialized) layout.addView(textView("继续赠送").apply {
            setOnClickListener { GoOnSendGiftAction(this@ChatActivity).invoke(gift, userBean) }
        })
        return layout
    }

    /** An invitation to send a gift; the invited side can pay for it (once). */
    private fun inviteGiftView(json: String, info: MessageInfo): View {
        // Parsed as CustomNoAwardGiftMessage for display, and again as CustomInviteGiftMessage
        // when paid.
        val gift = gson.fromJson(json, CustomNoAwardGiftMessage::class.java)
        val layout = LinearLayout(mContext).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(textView((if (info.isSelf) "邀请对方送出" else "邀请你送出") + "${gift.giftName}x${gift.giftNumber}"))
        // Only the invited side sees the button; once customInt is 1 it reads as given and has no
        // click handler.
        if (!info.isSelf) layout.addView(textView(if (info.customInt == 1) "已赠送" else "赠送").apply {
            if (info.customInt == 0) setOnClickListener {
                runAfterGiftBlacklistCheck {
                    acceptingInvite = info
                    PassPreGiftOrderAction(this@ChatActivity, gson.fromJson(json, CustomInviteGiftMessage::class.java)).invoke()
                }
            }
        })
        return layout
    }

    private fun textView(text: String) = TextView(mContext).apply {
        this.text = text
        // Padding is in pixels, not dp.
        setPadding(24, 16, 24, 16)
    }

    override fun onResume() {
        super.onResume()
        // The peer preview follows the activity lifecycle: paused off screen, resumed on return.
        mVideoPlayer?.resume()
    }

    override fun onPause() {
        super.onPause()
        mVideoPlayer?.pause()
    }

    override fun onDestroy() {
        // Released and nulled, so the resume and pause calls above do nothing afterwards.
        mVideoPlayer?.release()
        mVideoPlayer = null
        super.onDestroy()
    }
}
