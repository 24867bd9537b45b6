/*
 * Drives the main frame and the home page end to end in Robolectric against the Harness's local
 * server. Each test seeds users in the store, signs in through openHome, then checks what the
 * screens show and what the store records. Together the tests cover the banner, notice and entry
 * counts, the hot list's paging and age filter, greeting for each sex, and the preferential zone's
 * recharge and call paths. Waits go through settle, which idles the main looper between checks,
 * and a 600 ms sleep goes before each repeat tap on the same button.
 */
package com.lanvozo.home

import android.Manifest
import android.app.AlertDialog
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.WechatPay
import com.lanvozo.common.ui.WebViewActivity
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.home.ui.PersonalDetailsActivity
import com.lanvozo.home.ui.PreferentialZoneFragment
import com.lanvozo.home.ui.UpAndComingStarFragment
import com.lanvozo.message.ui.ChatActivity
import com.lanvozo.message.ui.ConversationNewFragment
import com.lanvozo.message.ui.call.TRTCAudioCallActivity
import com.lanvozo.message.ui.call.TRTCVideoCallActivity
import com.lanvozo.mine.ui.MineFragment
import com.lanvozo.start.Harness
import com.lanvozo.stub.LoginRoutes
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.imsdk.v2.V2TIMCloud
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The main frame and the home page, from the app's start after login. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : HomeTestBase() {
    @Test
    fun mainFrameOpensOnHomeWithBannerNoticeAndEntryCounts() {
        // She is also signed in on the server, which gives the entry counts below one player.
        user(2, 22) { videoPrice = 30.0; Harness.server.store.signIn(this) }
        val home = openHome(1)
        val b = home.mBinding!!
        // The notice is tapped before its data has arrived.
        assertTrue(b.tvActivite.performClick())
        assertNull(Harness.nextStarted())           // no notice loaded yet: the tap opens nothing
        // Once loaded, the banner and the notice show, and the third entry counts one player.
        assertTrue(settle { b.banner.isVisible && b.tvActivite.isVisible && b.tvChildTitle3Fh.text == "1人在玩" })
        // screenText joins the visible texts in screen order, so this pins each entry's title next
        // to its own count.
        assertTrue(Harness.screenText(main).contains("视频速配\n1在玩\n语音速配\n0在玩\n领金币\n1在玩"))

        (b.banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(b.banner.currentItem)!!.itemView.performClick()
        // The banner's current page opens the newcomer web page with the user id, mobile and
        // nickname. The nickname 我 travels UTF-8 percent-encoded as %E6%88%91.
        var web = Harness.nextStarted() as WebViewActivity
        val url = Harness.server.url()
        assertTrue(shadowOf(web.webView).lastLoadedUrl.startsWith("${url}page/newcomer?userid=${me.userId}&nickName=%E6%88%91&mobile=${me.mobile}"))
        assertEquals("新人福利", web.findViewById<TextView>(R.id.tvTitle).text)
        // Now that the notice has loaded, a second tap on it opens the party page.
        b.tvActivite.performClick()
        web = Harness.nextStarted() as WebViewActivity
        assertEquals("${url}page/party?userId=${me.userId}", shadowOf(web.webView).lastLoadedUrl)

        val fm = main.supportFragmentManager
        // Other tabs' fragments are tagged tab1 and tab2 in click order, hence i + 1, and the home
        // fragment has to be hidden while each one shows.
        listOf(R.id.tabMessage, R.id.tabMine).forEachIndexed { i, tab ->
            main.findViewById<View>(tab).performClick()
            assertTrue(settle { fm.findFragmentByTag("tab${i + 1}")?.isVisible == true && !home.isVisible })
        }
        assertTrue(fm.findFragmentByTag("tab1") is ConversationNewFragment && fm.findFragmentByTag("tab2") is MineFragment)
    }

    @Test
    fun hotListPagesUsersOfTheOtherSexAndTheAgeFilterNarrowsIt() {
        // Twelve women aged 19 to 30 and one man are seeded; the male viewer is expected to see
        // only the women.
        for (age in 19..30) user(2, age)
        user(1, 24)
        val home = openHome(1)
        val hot = tab(home, 1) as UpAndComingStarFragment
        val list = list<UserBean>(hot)
        val srl = hot.mBinding!!.smartRefreshLayout
        // Pages hold ten rows: the first load brings 10, the next brings the other 2, and a third
        // load finds nothing and shows the no-more footer.
        assertTrue(settle { list.size == 10 })
        assertTrue(settle { srl.autoLoadMore() })
        assertTrue(settle { list.size == 12 && srl.state == RefreshState.None })
        assertTrue(list.all { it.sex == 2 })
        assertTrue(settle { srl.autoLoadMore() })
        val footer = (srl.refreshFooter as View).findViewById<TextView>(R.id.srl_classics_title)
        // The footer text is the library's nothing-more string, showing paging ended rather than
        // failed.
        assertTrue(settle { footer.text == hot.getString(R.string.srl_footer_nothing) })

        home.mBinding!!.ivFilter.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(1, ShadowAlertDialog.getShownDialogs().count { it.isShowing })   // only the visible page answers
        shadowOf(dialog).clickOnItem(1)                                                // 18-25岁
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The 18-25岁 choice keeps ages 19 to 25 of the seeded 19 to 30, so the upper bound 25 is
        // included.
        assertTrue(settle { list.map { it.age } == (19..25).toList() })
    }

    @Test
    fun maleGreetingIsChargedAndASecondTapOpensTheChatRoute() {
        val her = user(2, 22)
        val home = openHome(1)
        // Starting from 15 gold, the balance of 5 after greeting shows the greeting cost 10.
        me.gold = 15.0
        val hot = tab(home, 1)
        assertTrue(settle { list<UserBean>(hot).size == 1 })
        tap(hot, 0, R.id.clMenu)
        assertTrue(settle { list<UserBean>(hot)[0].isSayHi == 1 && text(hot, 0, R.id.clMenu) == "私信" })
        assertEquals(5.0, me.gold, 0.0)
        assertTrue(her.userId in me.greeted)

        Thread.sleep(600)                                                              // past the double-tap guard
        // The same button now reads 私信 and opens ChatActivity, and the balance shows no second
        // charge.
        tap(hot, 0, R.id.clMenu)
        assertTrue(settle { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == ChatActivity::class.java.name })
        assertEquals(5.0, me.gold, 0.0)
    }

    @Test
    fun unverifiedFemaleIsStoppedAndAVerifiedOneGreetsOverIm() {
        val him = user(1, 26)
        // The IM client for him lets the test read what he received over IM.
        val peer = V2TIMCloud.client(him.userId.toString())
        val home = openHome(2)
        val hot = tab(home, 1)
        assertTrue(settle { list<UserBean>(hot).size == 1 })
        tap(hot, 0, R.id.clMenu)
        // The unverified woman gets the verification prompt, and the store records no greeting.
        assertEquals("请先完成认证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(me.greeted.isEmpty())

        me.isReal = 1
        me.status = 2
        // The cached myInfo is updated along with the store so the app sees her as verified.
        SpUtils.put("myInfo", Gson().toJson(LoginRoutes.myInfo(me)))
        Thread.sleep(600)
        tap(hot, 0, R.id.clMenu)
        assertTrue(settle { list<UserBean>(hot)[0].isSayHi == 1 })
        // Her greeting arrives at him as a single IM text with her nickname 我 inside.
        assertEquals("你好呀，我是我，很高兴认识你~", peer.received.single().textElem.text)
    }

    @Test
    fun preferentialCallOffersAnUnpaidRechargeWithoutGoldAndDialsWithACallCard() {
        // The zone row shows her preferential video price beside the normal one.
        val her = user(2, 23) { preferentialVideoPrice = 20.0; videoPrice = 50.0; voicePrice = 15.0 }
        V2TIMCloud.client(her.userId.toString())
        val home = openHome(1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val zone = tab(home, 2) as PreferentialZoneFragment
        assertTrue(settle { list<Any>(zone).size == 1 })
        assertEquals("20金币/分钟", text(zone, 0, R.id.tvPreferentialPrice))
        assertEquals("50金币/分钟", text(zone, 0, R.id.tvOriginalPrice))
        var payFailed = false
        // Observing payFail tells the test when the WeChat payment did not go through.
        LiveEventBus.get<Any>("payFail").observeForever { payFailed = true }

        tap(zone, 0, R.id.tvInvite)
        assertTrue(settle { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "首充特惠" })
        // With no gold, a balance toast comes along with the offer.
        assertEquals("金币余额不足", ShadowToast.getTextOfLatestToast())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()   // 立即充值
        Harness.idle()
        val pay = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("支付 ￥6.0", shadowOf(pay).title)
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick()                                         // WeChat
        assertTrue(settle { payFailed })
        assertEquals(WechatPay.PreferentialZoneFragment, Constants.wechatPay)
        // The failed payment leaves the single order unpaid and the gold at 0, and wechatPay
        // records which screen started the payment.
        assertFalse(Harness.server.store.orders.values.single().paid)
        assertEquals(0.0, me.gold, 0.0)

        me.chatCards = 1                                                                  // a call card, gold below both prices
        me.gold = 10.0
        Thread.sleep(600)
        tap(zone, 0, R.id.tvInvite)
        // With a call card, 10 gold, which is below both the 20 video and the 15 voice price,
        // still dials the video call.
        assertTrue(settle { startedClass() == TRTCVideoCallActivity::class.java.name })
        tap(zone, 0, R.id.clItem)
        // Tapping the row's body opens her profile, whose voice button dials an audio call too.
        val profile = Harness.nextStarted() as PersonalDetailsActivity
        assertTrue(settle { profile.mBinding!!.tvName.text.isNotEmpty() })
        profile.mBinding!!.tvVoiceChat.performClick()
        assertTrue(settle { startedClass() == TRTCAudioCallActivity::class.java.name })
    }

    /**
     * Robolectric's nextStartedActivity removes the activity it returns, so each check sees only
     * starts that have not been read yet.
     */
    private fun startedClass() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
}
