/*
 * Shows another user's profile: a banner of the portrait and resource pictures, an intro video, a
 * voice clip, two detail tabs, and bottom buttons for chat, voice call and video call. initData
 * sends the first requests. Their results come back as CommonViewModel LiveData, observed in
 * initViewModel, and fill fields such as otherUserInfo, audioUrl, videoUrl and isFollow, which the
 * click handlers read later. A call runs as a chain: a permission request, a dial request carrying
 * callType, and then either a call screen or, in preferential mode, a gold balance check. A low
 * balance leads into a recharge flow: gold list, first-recharge or recharge dialog, order
 * creation, sub-pay request, then WeChat or Alipay payment.
 */
package com.lanvozo.home.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.os.Build
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.bean.AVCallBean
import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.common.bean.DialogPayBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.MyMountsBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.bean.VideoShowBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.utils.getName
import com.lanvozo.common.utils.alipayPay
import com.lanvozo.common.utils.wxPay
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.HorizontalPaddingDecoration
import com.lanvozo.common.widget.dialog.CompleteAuthenticationDialog
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.GiveGiftPlayDialog
import com.lanvozo.common.widget.dialog.MoreMenuDialog
import com.lanvozo.common.widget.dialog.OpenPermissionDialog
import com.lanvozo.common.widget.dialog.PayBottomDialog
import com.lanvozo.common.widget.dialog.RechargeBeanBottomDialog
import com.lanvozo.common.widget.giftPlayer.AlphaMode
import com.lanvozo.common.widget.giftPlayer.GiftVideoView
import com.lanvozo.home.R
import com.lanvozo.home.bean.PersonalBannerBean
import com.lanvozo.home.databinding.ActivityPersonalDetailsBinding
import com.lanvozo.home.ui.adapter.PersonalBannerImageAdapter
import com.lanvozo.home.ui.adapter.PersonalResourcePicAdapter
import com.lanvozo.home.ui.adapter.viewpager.PersonalDetailsVpAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.TRTCAVCallImpl
import com.tencent.qcloud.tim.uikit.component.AudioPlayer
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Opened by this ARouter path. initData reads the "userId" and "is_preferential" extras from the
 * launching intent.
 */
@Route(path = "/home/PersonalDetailsActivity")
class PersonalDetailsActivity : BaseActivity<ActivityPersonalDetailsBinding>() {

    /**
     * Koin supplies this view model. Every request goes through it, and every result comes back as
     * LiveData observed in initViewModel.
     */
    internal val mViewModel: CommonViewModel by viewModel()

    /**
     * Holds the last successful getHisPage result and stays null until then. A tap on the video
     * view before that sends empty strings and the price text "null", because Kotlin's toString on
     * a null value gives "null".
     */
    private var otherUserInfo: UserBean? = null
    /**
     * Comes from the "userId" extra and is 0 when the extra is missing. It is compared with
     * loginInfo.userId to block chatting with or calling yourself, and to skip the interest
     * request on back.
     */
    internal var userId = 0
    /**
     * When true, initData hides the chat button, dial requests use the preferential endpoint, and
     * a successful dial result goes through a balance check before any call screen opens.
     */
    var isPreferential = false
    /**
     * Assigned only in the recharge dialog callback, just before the order request. The order and
     * sub-pay observers both read it, so neither may run before that callback.
     */
    internal lateinit var subPayParams: SubPayParams
    private var nickname = ""
    /**
     * A value of 1 means followed. It sets the menu label, is overwritten from each profile
     * result, and flips on each successful set-follow result.
     */
    internal var isFollow = 1
    /**
     * Tracks whether the toolbar is in its white style. This lets the offset listener restyle once
     * per crossing of the 200 px threshold instead of on every scroll frame.
     */
    private var isChangeWhiteBg = false
    private var sex = 1
    /**
     * Set from the profile and played by the clAudio click.
     */
    private var audioUrl = ""
    /**
     * Set from the profile. The clVideo click opens it, and onResume and onPause forward to the
     * video view only when it is non-empty.
     */
    var videoUrl = ""

    /**
     * Kept so that later balance results can update the balance the open dialog shows.
     */
    private var rechargeBeanBottomDialog: RechargeBeanBottomDialog? = null
    /**
     * Fires every second from its own thread until onDestroy cancels it.
     */
    private var timer: Timer? = null
    @Volatile
    private var timerCount = 1

    /**
     * Thumbnail strip for the banner. It is given the same list as the banner, so a thumbnail
     * position is also a banner position.
     */
    private val mResourceAdapter by lazy { PersonalResourcePicAdapter() }

    /**
     * True while the voice clip plays. The player's completion callback sets it back to false.
     */
    private var isPlay = false
    /**
     * While true, taps on a thumbnail do not move the banner.
     */
    internal var isBannerPlay = false
    /**
     * Taken from the profile's videoUrl only when that is non-empty. When it stays empty after the
     * profile arrives, the player is released.
     */
    private var videoInfoUrl = ""
    /**
     * Set to null after release when the profile has no video, so every use goes through a safe
     * call.
     */
    private var mVideoPlayer: NativeVideoPlayer? = null

    /**
     * The voice button sets 1 and the video button sets 2. The dial observer and
     * dialPreferentialCall read it to choose the price and the call screen.
     */
    var callType = 1
    /**
     * Holds the cp value from the latest successful getUserCP result.
     */
    private var currentCp: Double = 0.0
    /**
     * A value of -1.0 means no dial is waiting. Any value of 0 or more marks a preferential dial
     * that waits for the next balance result.
     */
    private var pendingPrice = -1.0
    /**
     * Card count and chat video from the same dial result, kept with pendingPrice until the
     * balance result arrives.
     */
    private var pendingCardCount = 0
    private var pendingChatVideo = ""

    override fun getLayoutId() = R.layout.activity_personal_details

    /**
     * Styles the toolbar for its transparent state over the banner, with white back and title and
     * gray more icon. This matches the non-white branch of the offset listener in initListener.
     */
    override fun init() {
        initImmersionBar(false)
        ImmersionBar.with(this).apply {
            mBinding?.toolbar?.let { titleBar(it) }
            mBinding?.run binding@{
                ivBack.run {
                    setImageResource(R.drawable.ic_arrow_white)
                    onSingleClick {
                        // Finishes directly, so this button skips onBackPressed and sends no
                        // interest request.
                        finish()
                    }
                }
                tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_FFFFFF))
                ivMore.run {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_chat_more_gray)
                    onSingleClick {
                        // Built on every tap, so the follow label reflects the current isFollow.
                        // Item ids 1 (follow toggle) and 2 go to menuItemClick together with this
                        // activity and the binding.
                        MoreMenuDialog(
                            mContext,
                            arrayListOf(
                                DialogMenuBean(if (isFollow == 1) "取消关注" else "关注", 1),
                                DialogMenuBean(
                                    "举报", 2
                                )
                            ),
                            textColor = R.color.color_333333,
                            callback = menuItemClick(this@PersonalDetailsActivity, this@binding)
                        ).show()
                    }
                }
            }
        }.init()
    }

    override fun initView() {
        mBinding?.let {
            it.activity = this
            it.giftVideoView.run {
                setAlphaMode(AlphaMode.LeftAlphaRightColor)
                setOnVideoEndedListener {
                    // Hides the gift overlay container once the animation finishes, so it never
                    // stays on screen after playback.
                    it.clGiftVideoView.visibility = View.GONE
                }
            }
            it.recyclerViewResource.run {
                addItemDecoration(HorizontalPaddingDecoration(mContext, R.dimen.dp_4))
                adapter = mResourceAdapter
            }
            mResourceAdapter.run {
                // Only clItem is registered, so the when below has a single branch to handle.
                addChildClickViewIds(R.id.clItem)
                setOnItemChildClickListener { adapter, view, position ->
                    view.determineTriggerSingleClick { _ ->
                        when (view.id) {
                            R.id.clItem -> {
                                // While the banner is playing, thumbnail taps are ignored.
                                if (isBannerPlay) return@determineTriggerSingleClick
                                // The thumbnail and the banner share one list, so the same
                                // position selects the same picture. stop keeps the banner on it.
                                it.banner.run {
                                    setCurrentItem(position)
                                    stop()
                                }
                            }
                        }
                    }
                }
            }

            // The player is created here, bound to the video view, and given the listener from
            // playerListener. ivPlay starts it, and the lifecycle methods pause, resume or release
            // it.
            mVideoPlayer = NativeVideoPlayer(mContext)
            mVideoPlayer?.setPlayerView(it.tXCloudVideoView)
            mVideoPlayer?.setListener(playerListener(it, this))
            // Opens the full video page with a VideoShowBean built from the profile, even when the
            // intro video is muted inline.
            it.tXCloudVideoView.setOnClickListener {
                val info = VideoShowBean()
                info.headPortrait = otherUserInfo?.headPortrait ?: ""
                info.nickName = otherUserInfo?.nickName ?: ""
                info.userId = userId
                info.videoPrice = otherUserInfo?.videoPrice.toString()
                info.videoUrl = otherUserInfo?.videoUrl ?: ""
                ARouter.getInstance().build(
                    "/videoshow/VideoShowDetailsActivity"
                ).withSerializable("UserInfo", info).navigation()
            }

        }

    }

    override fun initListener() {
        mBinding?.run {
            // verticalOffset is 0 when the header is fully expanded and grows more negative as it
            // collapses. For example, -250 gives 250, which is at least 200, so the toolbar turns
            // white. -150 switches it back.
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
                if (Math.abs(verticalOffset) >= 200) {
                    if (!isChangeWhiteBg) {
                        toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FFFFFF))
                        tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_2A3034))
                        ivBack.setImageResource(R.drawable.ic_arrow_black)
                        ivMore.setImageResource(R.drawable.ic_chat_more_black)
                        isChangeWhiteBg = true
                        // Restyles the status bar to match. The call uses its default argument
                        // here and false in the transparent branch below.
                        initImmersionBar()
                    }
                } else {
                    if (isChangeWhiteBg) {
                        toolbar.setBackgroundColor(
                            ContextCompat.getColor(
                                mContext, R.color.color_00000000
                            )
                        )
                        tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_FFFFFF))
                        ivBack.setImageResource(R.drawable.ic_arrow_white)
                        ivMore.setImageResource(R.drawable.ic_chat_more_gray)
                        isChangeWhiteBg = false
                        initImmersionBar(false)
                    }
                }
            })
        }
    }

    override fun initData() {
        mBinding?.run {
            // Missing extras give 0 and false.
            userId = intent?.extras?.getInt("userId", 0) ?: 0
            isPreferential = intent?.extras?.getBoolean("is_preferential", false) ?: false
            // In preferential mode the chat button is gone. The constraints are rebuilt so the
            // video and voice buttons form a packed chain: video end to voice start, voice end to
            // the parent end, with both outer margins at 0.
            if (isPreferential) {
                llChat.visibility = View.GONE
                ConstraintSet().run {
                    clone(clBottom)
                    connect(tvVideoChat.id, ConstraintSet.END, tvVoiceChat.id, ConstraintSet.START)
                    connect(
                        tvVoiceChat.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END
                    )
                    setHorizontalChainStyle(tvVideoChat.id, ConstraintSet.CHAIN_PACKED)
                    setMargin(tvVideoChat.id, ConstraintSet.START, 0)
                    setMargin(tvVoiceChat.id, ConstraintSet.END, 0)
                    applyTo(clBottom)
                }
            } else {
                llChat.visibility = View.VISIBLE
            }
            // The two requests are independent. Their results arrive in getHisPageData and
            // getUserCPData.
            mViewModel.requestGetHisPage(userId)
            mViewModel.requestGetUserCP(userId)
            timer = Timer()
            // Period 1000 ms with no initial delay. The count feeds the interest request in
            // onBackPressed.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    timerCount += 1
                }
            }, 0L, 1000L)

            LiveEventBus.get<Any>("paySuccess").observe(this@PersonalDetailsActivity) {
                when (Constants.wechatPay) {

                    WechatPay.PersonalDetailsActivity -> {
                    }
                    else -> {}
                }
            }

            // Handles an incoming call event. The four permissions are requested first. If
            // granted, the same AVCallBean is reposted to "avCallFromAct". If denied, the invite
            // is rejected by its inviteId and the permission dialog opens.
            LiveEventBus.get("avCall2ChatAct", AVCallBean::class.java)
                .observe(this@PersonalDetailsActivity) {
                    val rxPermissions = RxPermissions(this@PersonalDetailsActivity)
                    rxPermissions.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ).subscribe { granted ->
                        if (granted) {
                            LiveEventBus.get("avCallFromAct", AVCallBean::class.java).post(it)
                        } else {
                            TRTCAVCallImpl.sharedInstance(mContext).rejectForUnavailableUi(it.inviteId)
                            OpenPermissionDialog(
                                mContext,
                                "音视频通话需要读取储存卡、相机、录音权限",
                                callback = permissionDenied(this@PersonalDetailsActivity)
                            ).show()
                        }
                    }
                }

        }

    }

    override fun initViewModel() {
        mBinding?.run {
            // The spinner shows only when the result asks for loading, and otherwise hides.
            mViewModel.loadingLiveData.observe(this@PersonalDetailsActivity) { loadingInfo ->
                if (loadingInfo.needLoading) {
                    showLoading(loadingInfo.loading)
                } else {
                    showLoading(false)
                }
            }

            mViewModel.getUserCPData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result
                        result?.let { cpBean ->
                            currentCp = cpBean.cp
                        }
                    }
                    else -> {}
                }
            }

            // A successful profile fills the fields, builds the tabs, requests mounts, starts
            // background preparation, builds the banner and autoplays any intro video. A user
            // error closes the page. Other states change nothing.
            mViewModel.getHisPageData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result
                        result?.let { userBean ->
                            otherUserInfo = userBean
                            sex = userBean.sex
                            audioUrl = userBean.audioUrl
                            videoUrl = userBean.videoUrl
                            viewPager2.run {
                                adapter = PersonalDetailsVpAdapter(
                                    this@PersonalDetailsActivity, userBean
                                )
                                // Swiping is disabled, so pages change only through the tabs.
                                isUserInputEnabled = false
                            }
                            // Names the two tabs by position, 0 and 1. tooltipText exists only
                            // from API 26, hence the version check before clearing it.
                            TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
                                when (position) {
                                    0 -> {
                                        tab.setText("关于我")
                                    }

                                    1 -> {
                                        tab.setText("动态")
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    tab.view.tooltipText = null
                                }
                            }.attach()
                            // Requested with the profile's own userId. The result goes to
                            // getMyMountsData.
                            mViewModel.requestGetMyMounts(userBean.userId)
                            tvTitle.text = userBean.nickName
                            nickname = userBean.nickName
                            // Runs on the IO dispatcher in GlobalScope, which is not cancelled
                            // when the activity is destroyed.
                            GlobalScope.launch(Dispatchers.IO) {
                                prepareHisPage(userBean, this@run, this@PersonalDetailsActivity)
                            }
                            // The portrait always comes first, followed by each "|"-separated
                            // resource. For example, resource "a.jpg|b.jpg" gives [portrait,
                            // a.jpg, b.jpg]. A null or empty resource leaves only the portrait.
                            val bannerList = ArrayList<PersonalBannerBean>()
                            if (!userBean.videoUrl.isNullOrEmpty()) videoInfoUrl = userBean.videoUrl
                            bannerList.add(PersonalBannerBean(userBean.headPortrait, 1))
                            userBean.resource?.let { pic ->
                                if (pic.isNotEmpty()) {
                                    val splitList = pic.split("|")
                                    splitList.forEach { p ->
                                        bannerList.add(PersonalBannerBean(p, 1))
                                    }
                                }
                            }
                            val adapter = PersonalBannerImageAdapter(mContext, bannerList)
                            // The same list feeds both the thumbnails and the banner, which keeps
                            // their positions aligned.
                            mResourceAdapter.setList(bannerList)
                            // Manual paging that starts on the portrait, with auto loop off and
                            // the banner stopped. bannerPageListener gets the adapter to react to
                            // page changes.
                            banner.run {
                                addBannerLifecycleObserver(this@PersonalDetailsActivity)
                                setAdapter(adapter, false)
                                addOnPageChangeListener(bannerPageListener(adapter, this@PersonalDetailsActivity))
                                setCurrentItem(0)
                                isAutoLoop(false)
                                stop()
                            }
                            if (videoInfoUrl.isNotEmpty()) {
                                // Reuses the ivPlay branch of click to start the muted inline
                                // video.
                                ivPlay.performClick()
                            } else {
                                // With no intro video, the view and the player are released at
                                // once. Later player calls are skipped because mVideoPlayer is
                                // null.
                                mBinding?.run {
                                    tXCloudVideoView.onDestroy()
                                    mVideoPlayer?.release()
                                    mVideoPlayer = null
                                }
                            }
                            isFollow = userBean.isFollow
                        }
                    }

                    DataState.STATE_USER_ERROR -> {
                        finish()
                    }
                    else -> {}
                }
            }

            mViewModel.getSetFollowData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        // Flips locally, with no new profile request. The menu label built on the
                        // next tap shows the new state.
                        isFollow = if (isFollow == 1) 0 else 1
                    }
                    else -> {}
                }
            }

            mViewModel.getCreateInterestData.observe(this@PersonalDetailsActivity) {
                // the page closes whatever the result
                finish()
            }
            // Every successful result is posted to "getHisMounts". The entrance animation plays
            // only when isSetting is 1 and no gift is playing. isFull 0 plays it in the inline
            // overlay after a download, and any other value plays it in a full dialog.
            mViewModel.getMyMountsData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result
                        if (result != null) {
                            LiveEventBus.get("getHisMounts", MyMountsBean::class.java).post(result)
                            if (result.isSetting == 1) {
                                // Returns only from this observer call. The event above has
                                // already been posted.
                                if (Constants.giftPlaying) return@observe
                                if (result.isFull == 0) {
                                    clGiftVideoView.visibility = View.VISIBLE
                                    downAnimationMp4(result.mountsURL, giftVideoView)
                                } else {
                                    GiveGiftPlayDialog(
                                        mContext, result.mountsURL, callback = giftPlayFinished()
                                    ).show()
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Status 2 with myInfo.sex 1 means not enough gold, so a toast shows and gold list
            // type 1 is fetched. Status 1 either parks the prices for a balance check in
            // preferential mode or fetches the callee's profile for userInfoCallback. Any other
            // status does nothing.
            mViewModel.getAVDialC2CData.observe(this@PersonalDetailsActivity) {

                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result
                        if (result != null) {
                            if (result.status == 2 && myInfo.sex == 1) {
                                mViewModel.showToast("金币余额不足")
                                mViewModel.requestGoldQueryList(1)
                            } else if (result.status == 1) {
                                if (isPreferential) {
                                    // The price parked for the balance check matches the kind of
                                    // call that was asked for.
                                    pendingPrice = if (callType == 1) {
                                        result.voicePrice
                                    } else {
                                        result.videoPrice
                                    }
                                    pendingCardCount = result.cardCount
                                    pendingChatVideo = result.chatVideo ?: ""
                                    mViewModel.requestCheckBalanceGold()
                                } else {
                                    ProfileManager.getInstance().getUserInfoByUserId(
                                        userId.toString(), userInfoCallback(this@PersonalDetailsActivity, result)
                                    )
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Any successful gold list opens the first-recharge or recharge flow.
            mViewModel.goldQueryListData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result
                        if (result != null) {
                            showFirstRechargeDialog(result)
                        }
                    }
                    else -> {}
                }
            }

            mViewModel.walletCreateOrderData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result

                        if (result != null) {
                            // subPayParams must be assigned in the recharge callback before
                            // an order result arrives. Otherwise the lateinit access throws. The
                            // server order number is filled in before the payment request.
                            subPayParams.merchantOrderNo = result.data
                            mViewModel.requestSubPay(subPayParams)
                        }
                    }
                    else -> {}
                }
            }
            // Records this screen as the payment source in Constants.wechatPay before paying.
            // payType 1 pays through WeChat with the five signed fields, 2 pays through Alipay
            // with the body, and any other type starts nothing.
            mViewModel.subPayData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        val result = it.result
                        if (result != null) {
                            Constants.wechatPay = WechatPay.PersonalDetailsActivity
                            when (subPayParams.payType) {
                                1 -> {
                                    wxPay(
                                        mContext,
                                        result.partnerid,
                                        result.prepayid,
                                        result.noncestr,
                                        result.timestamp,
                                        result.sign
                                    )
                                }

                                2 -> {
                                    alipayPay(this@PersonalDetailsActivity, result.body)
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
            mViewModel.checkBalanceGoldData.observe(this@PersonalDetailsActivity) {
                when (it.dataState) {

                    DataState.STATE_SUCCESS -> {
                        // Always updates the open recharge dialog. A missing balance shows as "0".
                        rechargeBeanBottomDialog?.setBalance(it.result?.data ?: "0")

                        if (pendingPrice >= 0) {
                            // Text that is missing or not a number counts as 0.0 gold.
                            val balance = it.result?.data?.toDoubleOrNull() ?: 0.0
                            val price = pendingPrice
                            val cardCount = pendingCardCount
                            val chatVideo = pendingChatVideo
                            // Reset before dialing. Later balance results, such as the one the
                            // recharge dialog asks for, then only update the dialog and
                            // never redial.
                            pendingPrice = -1.0

                            // Any card allows the call whatever the balance. With no card, the
                            // balance must reach the price: balance 30 and price 50 with 0 cards
                            // leads to recharge, while balance 50 and price 50 dials.
                            if (cardCount <= 0 && balance < price) {
                                mViewModel.showToast("金币余额不足")
                                mViewModel.requestGoldQueryList(1)
                            } else {
                                dialPreferentialCall(price, cardCount, chatVideo)
                            }
                        }
                    }
                    else -> {}
                }
            }
        }

    }

    /**
     * Loads the callee's UserModel, then opens the audio screen when callType is 1 and the video
     * screen otherwise. Both screens receive price, cardCount and preferential mode. Only the
     * video screen receives chatVideo.
     */
    private fun dialPreferentialCall(price: Double, cardCount: Int, chatVideo: String) {
        ProfileManager.getInstance().getUserInfoByUserId(
            userId.toString(),
            object : ProfileManager.GetUserInfoCallback {
                override fun onSuccess(userModel: UserModel) {
                    (TRTCAVCallImpl.sharedInstance(mContext) as TRTCAVCallImpl).setWaitingLastActivityFinished(false)
                    if (callType == 1) {
                        ARouter.getInstance().build("/message/TRTCAudioCallActivity")
                            .withString("price", price.toString())
                            .withInt("cardCount", cardCount)
                            .withInt("callType", 2)
                            .withSerializable("user_model", userModel)
                            .withBoolean("avCallMatching", false)
                            .withBoolean("is_preferential", true)
                            .navigation()
                    } else {
                        ARouter.getInstance().build("/message/TRTCVideoCallActivity")
                            .withString("price", price.toString())
                            .withInt("cardCount", cardCount)
                            .withInt("callType", 2)
                            .withSerializable("user_model", userModel)
                            .withString("chatVideo", chatVideo)
                            .withBoolean("avCallMatching", false)
                            .withBoolean("is_preferential", true)
                            .navigation()
                    }
                }

                // On failure, no call screen opens and the reason is shown.
                override fun onFailed(code: Int, message: String) {
                    showToast(message)
                }
            }
        )
    }

    private fun showFirstRechargeDialog(list: List<GoldSetMealItemBean>) {
        // Picks the last offer with saleType 3 and isShowSale 1. For example, saleType [3,3,1]
        // with isShowSale [1,1,1] picks the second item. With no match, the full recharge dialog
        // opens instead.
        val rechargeBean = list.lastOrNull { i ->
            i.saleType == 3 && i.isShowSale == 1
        }
        rechargeBean?.let { bean ->
            FirstRechargeDialog(
                mContext, bean, getCallback = { dialog, choice ->
                    when (choice) {

                        // Choice 1 pays this one offer through a pay sheet, with WeChat
                        // preselected. Choice 2 falls back to the full list.
                        1 -> {
                            PayBottomDialog(mContext,
                                bean.price.toString(),
                                payList = arrayListOf(
                                    DialogPayBean("微信支付", R.drawable.ic_pay_wechat, 1, true),
                                    DialogPayBean("支付宝", R.drawable.ic_pay_alipay, 2, false)
                                ),
                                callback = payDialogSelected(dialog, this, bean)
                            ).show()
                        }

                        2 -> {
                            showRechargeDialog(list)
                        }
                    }
                }
            ).show()
        } ?: run {
            showRechargeDialog(list)
        }
    }

    private fun showRechargeDialog(list: List<GoldSetMealItemBean>) {
        // Kept in a field so that balance results can reach the open dialog.
        rechargeBeanBottomDialog = RechargeBeanBottomDialog(
            mContext,
            rechargeBeanList = list,
            callback = { rechargeBean, payType ->
                subPayParams = SubPayParams(loginInfo.userId, rechargeBean.price, 1, "", payType)
                mViewModel.requestWalletCreateOrder(rechargeBean.id, payType)
            }, dismiss = { rechargeDismissed() }
        )
        // Asked for after the field is assigned, so the result finds the dialog to update.
        mViewModel.requestCheckBalanceGold()
        rechargeBeanBottomDialog?.show()
    }

    /**
     * Formats seconds as minutes and seconds. For example, 125 gives "02:05″", and 6000 gives
     * "100:00″" because the minutes are not capped.
     */
    fun getShowTime(seconds: Int): String {
        val min = seconds / 60
        val sec = seconds % 60
        return String.format("%02d:%02d″", min, sec)
    }

    override fun click(v: View) {
        mBinding?.run {
            // Matches the clicked view by identity against the bound views.
            when (v) {
                ivPlay -> {
                    tXCloudVideoView.visibility = View.VISIBLE
                    // Starts muted, and onPause and onResume pause and resume it.
                    mVideoPlayer?.setMute(true)
                    mVideoPlayer?.startPlay(videoInfoUrl)
                }

                tvVideoChat -> {
                    // A self check before any permission request.
                    if (userId == loginInfo.userId) {
                        showToast("您不能和自己视频通话")
                        return
                    }

                    val rxPermissions = RxPermissions(this@PersonalDetailsActivity)
                    // The same four permissions as the incoming-call handler. The result arrives
                    // asynchronously, after this method has returned.
                    rxPermissions.request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ).subscribe { granted ->
                        if (granted) {
                            // A user with sex 2 may dial only when isReal is 1 and status is 2.
                            // Otherwise the authentication dialog opens instead.
                            if (
                                myInfo.sex == 2 &&
                                !(myInfo.isReal == 1 && myInfo.status == 2)
                            ) {
                                val dialog = CompleteAuthenticationDialog(
                                    context = mContext,
                                    callback = completeAuthCallback(myInfo, this@PersonalDetailsActivity)
                                )
                                dialog.show()
                            } else {
                                // callType must be set before the request. The dial response reads
                                // it, and dialPreferentialCall reads it again to choose the
                                // call screen.
                                callType = 2
                                // In preferential mode the dial goes to a separate endpoint. Both
                                // answers come back through getAVDialC2CData.
                                if (isPreferential) mViewModel.requestAVDialC2CPreferential(userId, callType)
                                else mViewModel.requestAVDialC2C(userId, callType)
                            }
                        } else {
                            val dialog = OpenPermissionDialog(
                                context = mContext,
                                msg = "视频通话需要读取储存卡、相机、录音权限",
                                callback = openPermissionCallback(this@PersonalDetailsActivity)
                            )
                            dialog.show()
                        }
                    }
                }

                tvVoiceChat -> {
                    // Same flow as the video button, with the same four permissions, but callType
                    // is 1.
                    if (userId == loginInfo.userId) {
                        showToast("您不能和自己语音通话")
                        return
                    }

                    val rxPermissions = RxPermissions(this@PersonalDetailsActivity)
                    rxPermissions.request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ).subscribe { granted ->
                        if (granted) {
                            if (
                                myInfo.sex == 2 &&
                                !(myInfo.isReal == 1 && myInfo.status == 2)
                            ) {
                                val dialog = CompleteAuthenticationDialog(
                                    context = mContext,
                                    callback = completeAuthCallback(myInfo, this@PersonalDetailsActivity)
                                )
                                dialog.show()
                            } else {
                                // Set before the request, because the dial response reads it.
                                callType = 1
                                if (isPreferential) mViewModel.requestAVDialC2CPreferential(userId, callType)
                                else mViewModel.requestAVDialC2C(userId, callType)
                            }
                        } else {
                            val dialog = OpenPermissionDialog(
                                context = mContext,
                                msg = "语音通话需要读取储存卡、相机、录音权限",
                                callback = openPermissionCallback(this@PersonalDetailsActivity)
                            )
                            dialog.show()
                        }
                    }
                }

                llChat -> {
                    if (userId == loginInfo.userId) {
                        showToast("您不能和自己聊天")
                        return
                    }
                    // Opens a one-to-one conversation with this user. The chat name is empty if
                    // the profile has not arrived yet.
                    val chatInfo = ChatInfo().apply {
                        type = V2TIMConversation.V2TIM_C2C
                        id = userId.toString()
                        chatName = nickname
                    }
                    ARouter.getInstance().build("/message/ChatActivity")
                        .withSerializable("chatInfo", chatInfo)
                        .navigation()
                }

                clVideo -> {
                    // Passes videoUrl from the profile, which is empty until that arrives.
                    ARouter.getInstance().build("/common/VideoPlayActivity")
                        .withString("result", videoUrl)
                        .navigation()

                }

                clAudio -> {
                    // Toggles playback. The completion callback restores the play icon and clears
                    // isPlay once the clip ends.
                    if (isPlay) {
                        ivAudio.setImageResource(R.drawable.ic_personal_details_audio)
                        AudioPlayer.getInstance().stopPlay()
                    } else {
                        isPlay = true
                        ivAudio.setImageResource(R.drawable.ic_personal_details_audio_pause)
                        AudioPlayer.getInstance().startPlay(audioUrl) {
                            isPlay = false
                            ivAudio.setImageResource(R.drawable.ic_personal_details_audio)
                        }
                    }
                }

            }
        }
    }


    private fun downAnimationMp4(animation: String, giftVideoView: GiftVideoView) {
        // Saves the file under the app's external files "download" folder, named by
        // getName(".mp4"). The listener receives the same folder, name and URL, so it can play the
        // finished file in giftVideoView.
        DownloadUtil.get()
            .download(
                animation,
                "${getExternalFilesDir(null)}/download/",
                animation.getName(".mp4").toString(),
                downloadListener(
                    giftVideoView, "${getExternalFilesDir(null)}/download/", animation.getName(".mp4").toString(), animation
                )
            )
    }

    override fun onBackPressed() {
        // On your own profile back works as usual. Otherwise the seconds on the page are sent, and
        // the page closes from the getCreateInterestData observer, not here.
        if (userId == loginInfo.userId) {
            super.onBackPressed()
        } else {
            mViewModel.requestCreateInterest(userId, 1, timerCount)
        }
    }

    override fun onResume() {
        super.onResume()
        mBinding?.run {
            // The video view is resumed only when the profile has a video. The player is resumed
            // if it still exists.
            if (videoUrl.isNotEmpty()) {
                tXCloudVideoView.onResume()
            }
            mVideoPlayer?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        mBinding?.run {
            // Pausing also stops the voice clip and resets its icon, so it never keeps playing in
            // the background.
            if (videoUrl.isNotEmpty()) {
                tXCloudVideoView.onPause()
            }
            mVideoPlayer?.pause()
            ivAudio.setImageResource(R.drawable.ic_personal_details_audio)
            AudioPlayer.getInstance().stopPlay()
        }
    }

    override fun onDestroy() {
        // Cancelled first, so no ticks run after destruction.
        timer?.cancel()
        timer = null
        AudioPlayer.getInstance().stopPlay()
        mBinding?.run {
            // The view and the player are released before super.onDestroy. The null player makes
            // any later lifecycle call a no-op.
            tXCloudVideoView.onDestroy()
            mVideoPlayer?.release()
            mVideoPlayer = null
        }
        super.onDestroy()
    }
}
