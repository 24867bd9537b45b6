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
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import coil.load
import coil.transform.BlurTransformation
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.helper.inviteGift.CustomInviteGiftMessage
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.showMoney
import com.lanvozo.message.R
import com.lanvozo.message.bean.AVFitBean
import com.lanvozo.message.databinding.ActivityTrtcVideoBinding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meihu.beauty.utils.MhDataManager
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.ITRTCAVCall
import com.tencent.liteav.model.TRTCAVCallImpl
import com.tencent.liteav.model.TRTCAVCallListener
import com.tencent.rtmp.ui.TXCloudVideoView

class TRTCVideoCallActivity : BaseActivity<ActivityTrtcVideoBinding>() {
    private var tCallType = 4

    private lateinit var myVideoView: TXCloudVideoView

    private var mCallType = 0

    private var isCloseCamera = false

    //摄像头是否切换
    private var isFrontCamera = false

    private var cardCount = 0

    private var roomId = 0
    private var mCallSweetCard = 0
    private var mCallSweetDiscount = 0
    private var mRestoringActiveCall = false
    private var mBlockedCallStartResult = 0

    private lateinit var otherPrice: String
    private var mIsPreferential = false
    private var isRemoteUserEnterRoom = 0

    private val mCallUserModelMap = mutableMapOf<String, UserModel>()

    lateinit var mITRTCAVCall: ITRTCAVCall

    private val mTRTCAVCallListener: TRTCAVCallListener

    /**
     * 当前登录用户自己的信息
     */
    private lateinit var mSelfModel: UserModel

    /**
     * 拨号中或者接听的用户的信息
     */
    internal lateinit var mOppositeUserModel: UserModel

    private var mTimeHandler: Handler? = null
    private var mTimeHandlerThread: HandlerThread? = null
    private var boundInviteId = ""
    private var mediaPlayer: MediaPlayer? = null

    private lateinit var cameraOpen: Drawable
    private lateinit var cameraClose: Drawable

    private lateinit var bottomCameraOpen: Drawable
    private lateinit var bottomCameraClose: Drawable

    override fun initData() {
        mBinding?.let { dataBinding ->
            mCallType =
                intent?.extras?.getInt("callType", 1) ?: 1
            setTCallType(intent?.extras?.getInt("CALL_ROOM_TYPE", 4) ?: 4)
            mIsPreferential = intent?.extras?.getBoolean("is_preferential", false) ?: false
            // An incoming call that opens while the previous hang-up screen has not finished is
            // closed at once, before any listener, camera or timer is set up.
            if (mCallType == 1 && TRTCAVCallImpl.sharedInstance(
                    mContext
                ).let { (it as TRTCAVCallImpl).isWaitingLastActivityFinished() }
            ) {
                // 如果这是一个接听电话界面，但同时检测到上一次挂断电话界面还没有调用 finish，则直接结束当前 Activity
                finishActivity()
                return
            }
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            mITRTCAVCall = TRTCAVCallImpl.sharedInstance(mContext)
            mITRTCAVCall.addListener(mTRTCAVCallListener)
            // A blank or missing invite id falls back to the current call id, so accept() still
            // gets an id.
            boundInviteId = intent?.extras?.getString("CallInviteId").orEmpty().ifBlank {
                mITRTCAVCall.callId.orEmpty()
            }
            // A call counts as already running when it has a connect time and a nonzero connection
            // state. Such a call is restored instead of accepted or dialled again, gets no
            // ringtone, and sends no gift after payment.
            mRestoringActiveCall = mITRTCAVCall.callConnectedElapsedRealtime > 0L &&
                    mITRTCAVCall.callConnectionState != 0

            // Timer work runs on its own HandlerThread, so tasks posted to mTimeHandler do not
            // block the UI thread.
            val handlerThread = HandlerThread("time-count-thread")
            handlerThread.start()
            mTimeHandlerThread = handlerThread
            mTimeHandler = Handler(handlerThread.looper)

            mSelfModel = ProfileManager.getInstance().userModel

            dataBinding.tRTCVideoLayoutManager.setMySelfUserId(mSelfModel.userId)
            DemoLog.d("--xxlfc", " 11 mSelfModel.userId " + mSelfModel.userId)
            //初始化自己的小窗口
            val layout = addUserToManager(mSelfModel, "1--initData") ?: return //防止小窗口没有创建引起crash。
            DemoLog.d("--xxlfc", "22  videoLayout")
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
            // Only users with sex 1 get the camera on/off controls.
            dataBinding.tvCloseCamera.visibility =
                if (loginInfo?.sex == 1) View.VISIBLE else View.GONE
            dataBinding.tvCamera.visibility = if (loginInfo?.sex == 1) View.VISIBLE else View.GONE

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
                    if (avFitBean.videoPrice > 0 && loginInfo?.sex == 1) View.VISIBLE else View.GONE

                if (cardCount > 0) {
                    // When a free chat card applies, the price is shown struck through instead of
                    // hidden.
                    dataBinding.tvPrice.paint.flags = (Paint.HINTING_OFF or Paint.STRIKE_THRU_TEXT_FLAG)
                } else {
                    // With no cards left, the card hint is hidden and the price is shown normally.
                    dataBinding.tvCard.visibility = View.GONE
                }

                var ivOtherHead: ImageView = dataBinding.ivOtherHead
                loadImage(
                    mContext,
                    ivOtherHead,
                    avFitBean?.headPortrait,
                    R.drawable.ic_head_default
                )
                r1Animation()
            } else {
                dataBinding.clMatching.visibility = View.GONE
                otherPrice = (intent?.extras?.getString("price", "0.0") ?: "0.0").ifBlank { "0.0" }
                if (mCallType == 1) {
                    isCloseCamera = intent?.extras?.getBoolean("isClostCamera", false) ?: false
                    // The caller's camera choice from the invite decides whether this side starts
                    // with its camera off.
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
                    if (mRestoringActiveCall) {
                        restoreActiveRemoteUser()
                    } else if (mITRTCAVCall.accept(boundInviteId)) {
                        getMConnectionPrompt().show("正在连接…")
                    } else {
                        // Marks that the invite could not be accepted before the screen closes.
                        mBlockedCallStartResult = 1
                        showToast("本次通话邀请已结束")
                        finish()
                        // return@let leaves only the let block; the steps after it still run.
                        return@let
                    }
                } else {
                    dataBinding.tvPrice.text =
                        showMoney(otherPrice) + "金币/分钟"
                    dataBinding.tvPrice.visibility =
                        if ((otherPrice.toDoubleOrNull() ?: 0.0) > 0 && loginInfo?.sex == 1) View.VISIBLE else View.GONE
                    if (cardCount > 0) {
                        dataBinding.tvPrice.paint.flags = (Paint.HINTING_OFF or Paint.STRIKE_THRU_TEXT_FLAG)
                    } else {
                        dataBinding.tvCard.visibility = View.GONE
                    }
                    mOppositeUserModel =
                        intent?.extras?.getSerializable("user_model") as UserModel
                    mCallUserModelMap[mOppositeUserModel.userId] = mOppositeUserModel

                    dataBinding.ivDefault.load(mOppositeUserModel.userAvatar) {
                        transformations(BlurTransformation(mContext));
                    }

                    val chatVideoUrl = intent?.extras?.getString("chatVideo", "").orEmpty()
                    if (chatVideoUrl.isNotEmpty()) {
                        downChatVideoMp4(chatVideoUrl)
                    }

                    loadImage(
                        mContext,
                        dataBinding.ivCover as ImageView,
                        mOppositeUserModel.userAvatar,
                        R.drawable.ic_head_default
                    )

                    showOutgoingPreview()

                    // A discount of 0 shows the generic sweet card text, without a rate.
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

                    if (mRestoringActiveCall) {
                        restoreActiveRemoteUser()
                    } else if (!avCallAfterCall) {
                        (mITRTCAVCall as? TRTCAVCallImpl)?.mSweetCardCount = mCallSweetCard
                        val targetUserId = mOppositeUserModel.userId.orEmpty()
                        if (!startOutgoingCall(targetUserId)) {
                            return@let
                        }
                        // roomId is read only after startOutgoingCall succeeded; a failed start
                        // leaves this block first.
                        roomId = mITRTCAVCall.roomId
                        DemoLog.d("xxlfc", "1  roomId: $roomId")
                        dealCreatRoomRequest(targetUserId)

                        // The ringback loops on the ring stream. If the resource fails to load or
                        // play, the error is only printed and the call goes on without sound.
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

            // Started for every path that reaches here, including restored calls.
            startCallForegroundService()

            // 支付成功监听
            LiveEventBus.get<Any>("paySuccess").observe(this) {
                DemoLog.i(TAG, "payLoadSuccess paySuccess")
                // 发起赠送礼物
                val price = it.toString()
                // "null" covers a null payload, since toString() on null gives that text. Zero or
                // empty prices send no gift.
                if (mRestoringActiveCall) {
                    showToast("支付成功，当前通话不支持补发礼物")
                } else if (price != "null" && price != "0" && price != "" && price.isNotEmpty()) {
                    mOppositeUserModel.userId?.let {
                        getCommonViewModel().requestSendInviteGift(price, it)
                    }
                }
            }

            // 支付失败监听
            LiveEventBus.get<Any>("payFail").observe(this) {
                DemoLog.i(TAG, "payLoadSuccess payFail")
                showToast("支付失败,本次通话设置为免费通话")
                // A failed payment makes the call free. The other side gets an agreed gift reply,
                // and the post task starts as for an accepted call.
                isNeedPayFlag = false
                mOppositeUserModel?.apply {
                    val message =
                        CustomInviteGiftMessage(Constants.CALL_REMOTE_INFO_AGREED, null)
                    mITRTCAVCall?.acceptGift(message.toJson(), this.userId)
                    initPostTask()
                }
            }

            // 赠送礼物拒绝
            LiveEventBus.get(
                "inviteGiftRefuseOfDialog",
                CustomInviteGiftMessage::class.java,
            )
                .observe(this) {
                    finish()
                }
            // 赠送礼物同意
            LiveEventBus.get(
                "inviteGiftAgreeOfDialog",
                CustomInviteGiftMessage::class.java,
            )
                .observe(this) {
                    DemoLog.e("ifmaxwl", "== $it")
                    // Users with sex 0 take the second price option, all others the first. A
                    // missing option throws here, even when a restored call would return next.
                    val priceId: Int = if (loginInfo?.sex == 0) {
                        it.avUserPriceTwo?.id!!
                    } else {
                        it.avUserPriceOne?.id!!
                    }
                    if (mRestoringActiveCall) {
                        return@observe
                    }
                    mOppositeUserModel.userId?.let { userId ->
                        if (loginInfo?.sex == 0) {
                            getCommonViewModel().requestSendInviteGift2(priceId, userId)
                        } else {
                            getCommonViewModel().requestSendInviteGift1(priceId, userId)
                        }
                    }
                }
        }
        DemoLog.d("--xxlfc", "00 isRemoteUserEnterRoom: $isRemoteUserEnterRoom  mCallType:$mCallType")
        // Incoming calls start the post task here, after setup.
        if (mCallType == 1) {
            initPostTask()
        }
        DemoLog.d("--xxlfc", "-------------------------tCallType: ${tCallType}  mCallType:$mCallType  sex:${loginInfo?.sex}")
        // For room type 2, the camera is restarted when a user with sex 1 answers.
        if (tCallType == 2 && mCallType == 1 && loginInfo?.sex == 1) {
            //重启摄像头
            restartCamera()
        }
        // A non-numeric user id gives -1, and the profile request is skipped.
        val hisId = try {
            mOppositeUserModel.userId.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
        if (hisId != -1) {
            mCommonViewModel.requestGetHisPage(hisId)
        }
        // A null user id is stored as an empty string.
        Constants.setCurrentAVCallUserID(mOppositeUserModel.userId.orEmpty())
    }
}
