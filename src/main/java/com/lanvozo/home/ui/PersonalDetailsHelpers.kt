package com.lanvozo.home.ui

import android.media.MediaMetadataRetriever
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.bean.AVDialBean
import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.player.NativeVideoPlayer
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.AppUtil
import com.lanvozo.common.utils.DownloadUtil
import com.lanvozo.common.widget.dialog.FirstRechargeDialog
import com.lanvozo.common.widget.dialog.MoreMenuDialog
import com.lanvozo.common.widget.giftPlayer.GiftVideoView
import com.lanvozo.home.R
import com.lanvozo.home.databinding.ActivityPersonalDetailsBinding
import com.lanvozo.home.ui.adapter.PersonalBannerImageAdapter
import com.lanvozo.message.ui.DownAnimationMp4Listener
import com.tencent.liteav.login.ProfileManager
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.TRTCAVCallImpl
import com.youth.banner.listener.OnPageChangeListener

// What PersonalDetailsActivity hands its menus, dialogs, players and requests.

/** Menu 1 follows or unfollows (the page flips its flag once the server agrees); menu 2 reports, for a reason. */
fun menuItemClick(activity: PersonalDetailsActivity, binding: ActivityPersonalDetailsBinding): (DialogMenuBean) -> Unit = { item ->
    when (item.clickType) {
        1 -> activity.mViewModel.requestSetFollow(activity.userId, if (activity.isFollow == 1) 0 else 1)
        2 -> MoreMenuDialog(
            activity.mContext, arrayListOf("色情低俗", "骚扰广告", "欺诈骗钱", "其他").mapIndexedTo(ArrayList()) { i, s -> DialogMenuBean(s, i) },
            textColor = R.color.color_333333, callback = { activity.mViewModel.requestReport(activity.userId, it.name) }
        ).show()
    }
}

/** The intro video hides its play button once it runs and starts over when it ends. */
fun playerListener(binding: ActivityPersonalDetailsBinding, activity: PersonalDetailsActivity) = object : NativeVideoPlayer.Listener {
    override fun onPlaybackStarted(player: NativeVideoPlayer) {
        binding.ivPlay.isVisible = false
    }

    override fun onCompletion(player: NativeVideoPlayer) {
        player.resume()
    }
}

/** Choice 2 of the permission prompt opens the app's system settings. */
fun openPermissionCallback(activity: PersonalDetailsActivity): (Int) -> Unit = { if (it == 2) AppUtil.toSettings(activity.mContext) }

fun permissionDenied(activity: PersonalDetailsActivity) = openPermissionCallback(activity)

/** Runs off the main thread: reads the intro audio's length, then shows the name and the intro entries. */
fun prepareHisPage(user: UserBean, binding: ActivityPersonalDetailsBinding, activity: PersonalDetailsActivity) {
    val seconds = if (user.audioUrl.isEmpty()) 0 else runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(user.audioUrl, HashMap())
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0) / 1000
        } finally {
            retriever.release()
        }
    }.getOrDefault(0)
    binding.root.post {
        binding.tvName.text = user.nickName
        binding.clVideo.isVisible = user.videoUrl.isNotEmpty()
        binding.clAudio.isVisible = user.audioUrl.isNotEmpty()
        if (seconds > 0) binding.tvAudioTime.text = activity.getShowTime(seconds)
    }
}

/** While the banner moves, thumbnail taps are ignored; the thumbnails follow the photo shown. */
fun bannerPageListener(adapter: PersonalBannerImageAdapter, activity: PersonalDetailsActivity) = object : OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        activity.mBinding?.recyclerViewResource?.scrollToPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        activity.isBannerPlay = state != ViewPager2.SCROLL_STATE_IDLE
    }
}

/** Opens the call screen of the page's call type with the prices the dial check gave. */
fun userInfoCallback(activity: PersonalDetailsActivity, bean: AVDialBean) = object : ProfileManager.GetUserInfoCallback {
    override fun onSuccess(model: UserModel) {
        (TRTCAVCallImpl.sharedInstance(activity.mContext) as TRTCAVCallImpl).setWaitingLastActivityFinished(false)
        val video = activity.callType != 1
        ARouter.getInstance().build(if (video) "/message/TRTCVideoCallActivity" else "/message/TRTCAudioCallActivity")
            .withString("price", (if (video) bean.videoPrice else bean.voicePrice).toString())
            .withInt("cardCount", bean.cardCount)
            .withInt("callType", 2)
            .withSerializable("user_model", model)
            .withString("chatVideo", bean.chatVideo)
            .withBoolean("avCallMatching", false)
            .navigation()
    }

    override fun onFailed(code: Int, msg: String) {}
}

fun giftPlayFinished(): () -> Unit = {}

/** The first-recharge offer paid with [payType]: an order for it, then the payment. */
fun payDialogSelected(dialog: FirstRechargeDialog, activity: PersonalDetailsActivity, bean: GoldSetMealItemBean): (Int) -> Unit = { payType ->
    dialog.dismiss()
    activity.subPayParams = SubPayParams(loginInfo.userId, bean.price, 1, "", payType)
    activity.mViewModel.requestWalletCreateOrder(bean.id, payType)
}

fun rechargeDismissed() {}

/** 1 opens real-person verification; 2 profile verification, which needs the real-person one first. */
fun completeAuthCallback(info: MyInfoBean, activity: PersonalDetailsActivity): (Int) -> Unit = {
    when {
        it == 1 -> ARouter.getInstance().build("/mine/RealPeopleAuthenticationActivity").navigation()
        it == 2 && info.isReal != 1 -> activity.showToast("请先进行真人认证")
        it == 2 -> ARouter.getInstance().build("/mine/PersonalAuthenticationActivity").navigation()
    }
}

fun downloadListener(view: GiftVideoView, dir: String, name: String, url: String): DownloadUtil.OnDownloadListener =
    DownAnimationMp4Listener(view, dir, name, url)
