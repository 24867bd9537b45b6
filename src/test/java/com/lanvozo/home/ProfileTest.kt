/*
 * Tests another user's profile page, the video player, and the video preview and recording
 * screens, in Robolectric against the Harness's local server. Each test seeds users, posts or
 * files in the store, opens screens through ARouter routes, and checks what they show and what the
 * store records. A logger collects ARouter's lost-route warnings before each test, so routed can
 * count either a started screen or such a warning as the app having navigated. Media lengths come
 * from Robolectric's shadow player and metadata retriever, and they are registered before the page
 * that asks for them opens. press adds a pause before every click so that repeated taps on one
 * button register.
 */
package com.lanvozo.home

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.template.ILogger
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.DefaultLogger
import com.google.gson.Gson
import com.lanvozo.common.bean.DynamicItemBean
import com.lanvozo.common.bean.MyMountsBean
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.ui.VideoPlayActivity
import com.lanvozo.common.ui.adapter.DynamicAdapter
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.dynamic.ui.publish.VideoPreviewActivity
import com.lanvozo.dynamic.ui.video_show.TCVideoRecordActivity
import com.lanvozo.home.ui.PersonalDetailsActivity
import com.lanvozo.home.ui.adapter.PersonalResourcePicAdapter
import com.lanvozo.message.ui.ChatActivity
import com.lanvozo.start.Harness
import com.lanvozo.stub.LoginRoutes
import com.lanvozo.stub.Store
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Another user's profile, the video player and the video preview, from the app's start after login. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : HomeTestBase() {
    /**
     * Messages of the warnings ARouter logs, which routed searches for a lost route.
     */
    private val lost = mutableListOf<String>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val url get() = Harness.server.url()

    @Before
    fun logRoutesWithoutScreen() {
        // Delegating to DefaultLogger keeps its other output; only warnings are captured.
        ARouter.setLogger(object : ILogger by DefaultLogger() {
            override fun warning(tag: String?, message: String?) {
                lost += message.toString()
            }
        })
    }

    /**
     * Her defaults are the nickname 小美, 30 gold a minute for video and 20 for voice; more runs
     * last and can override them.
     */
    private fun her(more: Store.User.() -> Unit = {}) = user(2, 23) {
        nickName = "小美"
        videoPrice = 30.0
        voicePrice = 20.0
        more()
    }

    private fun open(userId: Int): PersonalDetailsActivity {
        ARouter.getInstance().build("/home/PersonalDetailsActivity").withInt("userId", userId).navigation()
        // Waiting for the name to fill makes sure the profile request has answered before the test
        // goes on.
        return (Harness.nextStarted() as PersonalDetailsActivity).also { p -> assertTrue(settle { p.mBinding!!.tvName.text.isNotEmpty() }) }
    }

    private fun press(view: View) {
        // The 510 ms pause gets past the app's guard against quick repeat taps, and the idle runs
        // the work the click posted.
        Thread.sleep(510)
        view.performClick()
        Harness.idle()
    }

    /** The app navigated to [path]: its screen started, or (no screen yet) ARouter reported the route lost. */
    private fun routed(path: String) = settle {
        // The path is matched in brackets inside a warning, or by a started class ending in the
        // path's last segment; for example /message/TRTCAudioCallActivity matches a class ending
        // in .TRTCAudioCallActivity.
        lost.any { it.contains("[$path]") } ||
            shadowOf(app).nextStartedActivity?.component?.className?.endsWith("." + path.substringAfterLast('/')) == true
    }

    /**
     * The non-null assertion fails when no view shows exactly that text, so calling item alone
     * already checks that the label is present.
     */
    private fun Dialog.item(text: String): View = find(window!!.decorView, text)!!

    /**
     * Searches the view tree depth first; the first match in child order wins.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun grantCallPermissions() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun profileFromTheHotListShowsPhotosNameAgeCityAndPrice() {
        val her = her {
            headPortrait = "${url}file/head.jpg"
            // Two photos joined by a bar, and province and city codes that the page is expected to
            // show as 广东省广州市.
            resource = "${url}file/p1.jpg|${url}file/p2.jpg"
            province = "44"
            city = "440100"
        }
        val hot = tab(openHome(1), 1)
        assertTrue(settle { list<UserBean>(hot).size == 1 })
        tap(hot, 0, R.id.clItem)
        val page = Harness.nextStarted() as PersonalDetailsActivity
        val b = page.mBinding!!
        assertTrue(settle { b.tvName.text == "小美" })
        // The head portrait comes first, then the resource photos in order, making three.
        assertTrue(settle { (b.recyclerViewResource.adapter as PersonalResourcePicAdapter).data.size == 3 })
        assertEquals(listOf(her.headPortrait, "${url}file/p1.jpg", "${url}file/p2.jpg"),
            (b.recyclerViewResource.adapter as PersonalResourcePicAdapter).data.map { it.url })
        assertEquals(3, b.banner.realCount)
        // Age 23 appears as 年龄：23岁 and her videoPrice 30 as 30金币/分钟.
        assertTrue(settle { Harness.screenText(page).contains("ID：${her.userId}\n年龄：23岁\n所在地：广东省广州市\n视频通话：30金币/分钟") })
        assertEquals("小美", b.tvTitle.text)
        assertFalse(b.clVideo.isVisible || b.clAudio.isVisible)       // no intro video or audio
    }

    @Test
    fun theMenuFollowsUnfollowsAndReportsAndLeavingLogsTheTimeSpent() {
        // Signing in directly opens no main frame; the profile is reached through its route.
        me = Harness.signIn(1, "我")
        val her = her()
        val page = open(her.userId)
        press(page.mBinding!!.ivMore)
        // Following and unfollowing each go to the server, and page.isFollow changes with its
        // answer.
        ShadowDialog.getLatestDialog().item("关注").performClick()
        assertTrue(settle { her.userId in me.follows && page.isFollow == 1 })
        press(page.mBinding!!.ivMore)
        ShadowDialog.getLatestDialog().item("取消关注").performClick()
        assertTrue(settle { me.follows.isEmpty() && page.isFollow == 0 })
        press(page.mBinding!!.ivMore)
        ShadowDialog.getLatestDialog().item("关注")                   // the label follows the server's answer

        // Reporting with the reason 骚扰广告 stores the reporter, the reported user and the reason, in
        // that order.
        ShadowDialog.getLatestDialog().item("举报").performClick()
        ShadowDialog.getLatestDialog().item("骚扰广告").performClick()
        assertTrue(settle { Harness.server.store.profile.reports.size == 1 })
        assertEquals(listOf(me.userId, her.userId, "骚扰广告"), Harness.server.store.profile.reports[0].toList())
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == "举报成功，我们会尽快核实处理" })

        // Leaving the page sends one interest record: the viewer, the viewed user and a time of at
        // least 1.
        page.onBackPressed()
        assertTrue(settle { page.isFinishing })
        val interest = Harness.server.store.profile.interests.single()
        assertEquals(listOf(me.userId, her.userId), interest.take(2))
        assertTrue(interest[2] >= 1)
    }

    @Test
    fun introVideoPlaysInlineAndOpensThePlayerAndTheIntroAudioPlays() {
        me = Harness.signIn(1, "我")
        val her = her {
            videoUrl = "${url}file/intro.mp4"
            audioUrl = "${url}file/voice.mp3"
        }
        // The durations are registered before the page loads: 65 s for the video and 12 s for the
        // audio, and the retriever also returns 12000 as the audio's metadata.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(her.videoUrl), ShadowMediaPlayer.MediaInfo(65_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(her.audioUrl), ShadowMediaPlayer.MediaInfo(12_000, 0))
        ShadowMediaMetadataRetriever.addMetadata(her.audioUrl, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "12000")
        val b = open(her.userId).mBinding!!
        // 12000 ms is shown as 00:12″.
        assertTrue(settle { b.clVideo.isVisible && b.tvAudioTime.text == "00:12″" })
        assertTrue(settle { b.tXCloudVideoView.isVisible && !b.ivPlay.isVisible })   // muted inline preview running

        press(b.clAudio)
        // Playing the intro audio switches its icon to the pause drawable.
        assertEquals(R.drawable.ic_personal_details_audio_pause, shadowOf(b.ivAudio.drawable).createdFromResId)

        // Tapping the video opens the full player with the URL in its result extra.
        press(b.clVideo)
        val player = Harness.nextStarted() as VideoPlayActivity
        assertEquals(her.videoUrl, player.intent.getStringExtra("result"))
        val pb = player.mBinding!!
        assertNull(pb.toolbarLayout.clToolbar.background)                 // the white arrow over the black page
        // 65 000 ms shows as 01:05 and sets the seek bar's maximum to 65, so the bar counts whole
        // seconds.
        assertTrue(settle { pb.playAllTime.text == "01:05" && pb.seekbar.max == 65 })
        // The time text follows the bar's progress, for example 00:03 at a progress of 3.
        assertTrue(settle { pb.seekbar.progress >= 1 && pb.playTime.text == "00:0${pb.seekbar.progress}" })
    }

    @Test
    fun theDynamicsTabListsTheUsersPostsNewestFirst() {
        me = Harness.signIn(1, "我")
        val her = her()
        val data = Harness.server.store.profile
        // Two of the posts are hers: one of type 1 with two images and one of type 3 with a cover.
        // The post by another user between them must not appear.
        data.post(her, "今天去看海", 1, "${url}file/sea1.jpg", "${url}file/sea2.jpg")
        data.post(user(2, 30), "别人的动态", 1)
        data.post(her, "跳舞视频", 3, "${url}file/cover.jpg")
        val page = open(her.userId)
        page.mBinding!!.tabLayout.getTabAt(1)!!.select()
        val adapter = { page.supportFragmentManager.findFragmentByTag("f1")?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? DynamicAdapter }
        assertTrue(settle { adapter()?.data?.size == 2 })
        // The later post comes first.
        assertEquals(listOf("跳舞视频", "今天去看海"), adapter()!!.data.map(DynamicItemBean::content))
        assertEquals(listOf(3, 1), adapter()!!.data.map(DynamicItemBean::type))
        // The older post keeps its two images in order.
        assertEquals(listOf("${url}file/sea1.jpg", "${url}file/sea2.jpg"), adapter()!!.data[1].images)
    }

    @Test
    fun chatOpensTheChatRouteButNotOnOnesOwnProfile() {
        me = Harness.signIn(1, "我")
        val her = her()
        press(open(her.userId).mBinding!!.llChat)
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat route carries her id as the ChatInfo id.
        assertEquals(her.userId.toString(), chat.getSerializableExtra("chatInfo", ChatInfo::class.java)!!.id)

        grantCallPermissions()
        // On one's own profile, the chat and video taps only show a toast and start nothing.
        val own = open(me.userId)
        press(own.mBinding!!.llChat)
        assertEquals("您不能和自己聊天", ShadowToast.getTextOfLatestToast())
        press(own.mBinding!!.tvVideoChat)
        assertEquals("您不能和自己视频通话", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        own.onBackPressed()
        assertTrue(own.isFinishing)
        // Leaving one's own profile records no interest.
        assertTrue(Harness.server.store.profile.interests.isEmpty())
    }

    @Test
    fun callButtonsCheckTheBalanceThenRechargeUnpaidOrDial() {
        me = Harness.signIn(1, "我")
        val her = her()
        V2TIMCloud.client(her.userId.toString())
        grantCallPermissions()
        var payFailed = false
        LiveEventBus.get<Any>("payFail").observeForever { payFailed = true }
        val b = open(her.userId).mBinding!!

        // Without gold, the video tap offers the recharge instead of calling.
        press(b.tvVideoChat)
        assertTrue(settle { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "首充特惠" })
        assertEquals("金币余额不足", ShadowToast.getTextOfLatestToast())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()   // 立即充值
        Harness.idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()   // WeChat
        assertTrue(settle { payFailed })
        assertEquals(WechatPay.PersonalDetailsActivity, Constants.wechatPay)
        assertFalse(Harness.server.store.orders.values.single().paid)
        // No call route was tried while the gold was short.
        assertTrue(lost.none { it.contains("Call") })

        me.gold = 25.0                                                                  // a minute of voice, not of video
        press(b.tvVoiceChat)
        assertTrue(routed("/message/TRTCAudioCallActivity"))
        me.gold = 30.0
        // 30 gold covers one minute of video at her price of 30.
        press(b.tvVideoChat)
        assertTrue(routed("/message/TRTCVideoCallActivity"))
    }

    @Test
    fun anUnverifiedWomanIsSentToVerificationAndAVerifiedOneDials() {
        me = Harness.signIn(2, "我")
        val him = user(1, 28) { videoPrice = 30.0 }
        V2TIMCloud.client(him.userId.toString())
        grantCallPermissions()
        val b = open(him.userId).mBinding!!
        press(b.tvVideoChat)
        val gate = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请先完成认证", shadowOf(gate).title)
        // Choosing profile verification before real-person verification is done asks for the
        // real-person step first.
        shadowOf(gate).clickOnItem(1)                                                   // 个人资料认证
        assertEquals("请先进行真人认证", ShadowToast.getTextOfLatestToast())
        assertTrue(lost.none { it.contains("Call") })

        me.isReal = 1
        me.status = 2
        SpUtils.put("myInfo", Gson().toJson(LoginRoutes.myInfo(me)))
        press(b.tvVideoChat)
        assertTrue(routed("/message/TRTCVideoCallActivity"))                             // she pays nothing: no balance check stops her
    }

    @Test
    fun aWornMountPlaysItsEntranceOverThePage() {
        me = Harness.signIn(1, "我")
        val her = her { mountsURL = "${url}file/car.mp4" }
        // The store serves 2048 bytes for the mount, which the page downloads to download/car.mp4
        // under the app's external files directory.
        Harness.server.store.files["car.mp4"] = ByteArray(2048) { it.toByte() }
        val file = File(app.getExternalFilesDir(null), "download/car.mp4")
        var mounts = 0
        // Counts the getHisMounts events, one for each opening of her profile.
        LiveEventBus.get("getHisMounts", MyMountsBean::class.java).observeForever { mounts++ }
        // The shadow player gives the downloaded file 2 s of play, after which the entrance ends
        // and its view hides.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(2_000, 0))
        val b = open(her.userId).mBinding!!
        assertTrue(settle { b.clGiftVideoView.isVisible && file.length() == 2048L })
        assertTrue(settle { !b.clGiftVideoView.isVisible })                              // hidden once the entrance has played

        Constants.giftPlaying = true                                                    // a gift playing: no entrance then
        try {
            val again = open(her.userId).mBinding!!
            assertTrue(settle { mounts == 2 })
            assertFalse(again.clGiftVideoView.isVisible)
        } finally {
            Constants.giftPlaying = false
        }
    }

    @Test
    fun videoPreviewMakesACoverAndGoesOnToPublish() {
        me = Harness.signIn(1, "我")
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The 8x8 frame is registered at three times so the retriever has a picture to give for
        // the cover.
        for (t in listOf(-1L, 0L, 1L)) ShadowMediaMetadataRetriever.addFrame(clip.path, t, frame)
        ARouter.getInstance().build("/dynamic/VideoPreviewActivity").withString("mediaPath", clip.path).navigation()
        val preview = Harness.nextStarted() as VideoPreviewActivity
        // The cover is written as exactly one non-empty file under JCamera in external storage.
        val covers = File(Environment.getExternalStorageDirectory(), "JCamera").listFiles()!!
        assertEquals(1, covers.size)
        assertTrue(covers[0].length() > 0)
        press(preview.mBinding!!.toolbarLayout.tvSure)
        assertTrue(routed("/dynamic/PublishDynamicVideoActivity"))
        // Going on to publish also closes the preview.
        assertTrue(preview.isFinishing)

        // The recording screen opens through its own route as well.
        ARouter.getInstance().build("/dynamic/TCVideoRecordActivity").navigation()
        assertTrue(Harness.nextStarted() is TCVideoRecordActivity)
    }
}
