/*
 * Exercises the mine tab and the screens it opens: profile counters, the VIP card and purchase,
 * the avatar and real-person prompts, the preferential-zone and privacy menu, and points
 * withdrawal, exchange and bills. Each test signs in a user, shapes that user's server record, and
 * only then hosts MineFragment, since the tab reads the record when it starts. The results of
 * purchases and edits are read back from the server store, while screens are checked through their
 * bindings. Every host activity is destroyed in tearDown before the server stops, so bus observers
 * from one test cannot react in the next.
 */
package com.lanvozo.mine

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding
import com.lanvozo.common.ui.WebViewContentActivity
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.widget.dialog.NewUploadHeadTipDialog
import com.lanvozo.mine.bean.IntegralRecordBean
import com.lanvozo.mine.ui.MineFragment
import com.lanvozo.mine.ui.adapter.MineMenuParentAdapter
import com.lanvozo.mine.ui.integral.MyIntegralActivity
import com.lanvozo.mine.ui.integral.MyIntegralBillsRecordActivity
import com.lanvozo.mine.ui.vip.VipPrivilegeActivity
import com.lanvozo.start.Harness
import com.lanvozo.stub.LoginRoutes
import com.lanvozo.stub.MineRoutes
import com.lanvozo.stub.Store
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server get() = Harness.server

    @Before
    fun setUp() {
        Harness.startServer()
    }

    /**
     * Collects every host controller opened by host() so tearDown can pause, stop and destroy each
     * one.
     */
    private val hosts = mutableListOf<ActivityController<FragmentActivity>>()

    @After
    fun tearDown() {
        hosts.forEach { it.pause().stop().destroy() }
        Harness.stop()
    }

    /** The mine tab in a plain host (until the main frame holds it); destroyed after the test, so its bus observers end. */
    private fun host(): MineFragment {
        // The app theme is set before setup, so the fragment's views inflate with the app's
        // attributes; commitNow attaches the fragment at once.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
        hosts += controller
        return MineFragment().also { controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    /**
     * Stores the user's details as they would look after a login, under the myInfo key, for the
     * tab's prompts to read locally.
     */
    private fun saveMyInfo(me: Store.User) = SpUtils.put("myInfo", Gson().toJson(LoginRoutes.myInfo(me)))

    /**
     * Idles before looking up the holder, since it exists only after layout, and idles again so
     * the click's effects run.
     */
    private fun RecyclerView.click(position: Int) {
        Harness.idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Harness.idle()
    }

    private fun toast(text: String) = Harness.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * A prompt counts as the real-person one when its item list contains that label.
     */
    private fun isAuthPrompt(dialog: AlertDialog?) = dialog != null && shadowOf(dialog).items?.contains("真人认证") == true

    /**
     * The zone entry is the first child with clickType 12 in the first menu group.
     */
    private fun zoneItem(f: MineFragment) =
        (f.mBinding!!.recyclerView.adapter as MineMenuParentAdapter).data[0].childMenuList.first { it.clickType == 12 }

    @Test
    fun mineTabShowsProfileAndVipPurchaseAnswersUnpaid() {
        val me = Harness.signIn(1, "Tom")
        val fan = server.store.newUser().apply { follows.add(me.userId) }
        me.follows.add(fan.userId)
        me.likes = 3
        me.collects = 2
        me.points = 120.0
        me.gold = 88.5
        val b = host().mBinding!!
        // Gold and collections arrive from the server, so the test waits for them before reading
        // the other fields.
        assertTrue(Harness.waitUntil { b.tvValueMoney.text == "88.5" && b.tvCollect.text == "2" })
        assertEquals("Tom", b.tvName.text)
        assertEquals("ID:${me.userId}", b.tvId.text)
        assertEquals("120", b.tvValueJifen.text)
        assertEquals(listOf("关注：1", "粉丝：1", "点赞：3"), listOf(b.tvFollow, b.tvFans, b.tvLike).map { it.text })
        assertEquals("未开通会员", b.tvVipState.text)
        assertEquals("立即开通", b.tvOpenVip.text)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        b.ClVip.performClick()
        val vip = Harness.nextStarted() as VipPrivilegeActivity
        val vb = vip.mBinding!!
        assertTrue(Harness.waitUntil { vb.rvSetMeal.adapter!!.itemCount == 3 && vb.rvPrivilege.adapter!!.itemCount == 8 })
        assertEquals("未开通会员", vb.tvVipState.text)
        // Choosing the second plan, whose price is 78.0, makes the first plan's badge lose its
        // selection state, which the background check covers.
        vb.rvSetMeal.click(1)
        assertNotNull(vb.rvSetMeal.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvTitle).background)   // "推荐" unselected
        vb.tvPay.performClick()
        val pay = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("支付 ￥78.0", shadowOf(pay).title)
        shadowOf(pay).clickOnItem(1)                                       // Alipay
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(toast("支付未完成"))
        val order = server.store.orders.values.single()
        // Plan position 1 becomes packageId 2 and pay item 1 becomes payType 2; the order stays
        // unpaid and the member level stays 0.
        assertEquals(listOf(me.userId, 2, 2, false), listOf(order.userId, order.packageId, order.payType, order.paid))
        assertEquals(0, me.lvMember)
        assertClosesByBackArrow(vip, vb.toolbarLayout)
    }

    private fun assertClosesByBackArrow(screen: Activity, toolbar: LayoutCommonToolbarBinding) {
        // The toolbar's navigation arrow is its only ImageButton child; clicking it must finish
        // the screen.
        toolbar.toolbar.children.first { it is ImageButton }.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun vipCardStates() {
        val me = Harness.signIn(1, "Vic")
        me.lvMember = 1
        me.vipEnd = "2031-05-06 12:00:00"
        val b = host().mBinding!!
        // The card shows only the date part of vipEnd, with dashes turned into slashes.
        assertTrue(Harness.waitUntil { b.tvVip.text == "有效期至: 2031/05/06" })
        assertEquals("已开通会员", b.tvVipState.text)
        assertEquals("查看特权", b.tvOpenVip.text)

        me.vipEnd = ""
        LiveEventBus.get<Any>("updateUserDetails").post(null)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // An empty end date falls back to tomorrow's date in the same format, after the
        // details-refresh event.
        assertTrue(Harness.waitUntil { b.tvVip.text == "有效期至: " + SimpleDateFormat("yyyy/MM/dd").format(tomorrow.time) })

        me.vipEnd = "2031-05-06 12:00:00"
        LiveEventBus.get<Any>("vipExpire").post(null)
        // The expiry event opens the VIP screen with the full end time, and only once: idling
        // afterwards opens no second screen.
        val vip = Harness.awaitStarted()
        assertEquals("已开通会员，有效期至：2031-05-06 12:00:00", (vip as VipPrivilegeActivity).mBinding!!.tvVipState.text)
        Harness.idle()
        assertNull(Harness.nextStarted())
    }

    @Test
    fun femaleAvatarPromptUploadsPictureAndSyncsImProfile() {
        val me = Harness.signIn(2, "Amy")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )
        val f = host()
        // A female user without an avatar gets the upload tip dialog as soon as the tab starts.
        val tip = ShadowAlertDialog.getLatestAlertDialog() as NewUploadHeadTipDialog
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Harness.idle()
        val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as LinearLayout
        // The second entry of the choice menu opens the gallery picker, which the storage and
        // camera permissions granted above allow.
        menu.getChildAt(1).performClick()
        val pick = shadowOf(f.requireActivity()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "me.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        shadowOf(f.requireActivity()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        assertTrue(Harness.waitUntil { me.headPortrait.isNotEmpty() })
        // The upload stores the picture on the test server and saves its URL as the avatar; the
        // bytes fetched back must match the file.
        assertTrue(me.headPortrait.startsWith(server.url() + "file/"))
        assertArrayEquals(picture.readBytes(), URL(me.headPortrait).readBytes())
        var face: String? = null
        assertTrue(Harness.waitUntil {
            V2TIMManager.getInstance().getUsersInfo(listOf("${me.userId}"), object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                override fun onSuccess(t: List<V2TIMUserFullInfo>) { face = t[0].faceUrl }
                override fun onError(code: Int, desc: String) {}
            })
            // The IM profile is queried again on each wait until its face URL equals the new
            // avatar.
            face == me.headPortrait
        })
        assertTrue(isAuthPrompt(ShadowAlertDialog.getLatestAlertDialog()))
    }

    @Test
    fun dailyPromptAsksUnverifiedFemaleWithAvatarOncePerDay() {
        val me = Harness.signIn(2, "Bea")
        me.headPortrait = "http://localhost/a.jpg"
        saveMyInfo(me)
        host()
        val auth = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(isAuthPrompt(auth))
        // Choosing the second item shows the toast asking for real-person verification first.
        shadowOf(auth).clickOnItem(1)
        assertTrue(toast("请先进行真人认证"))
        host()
        // A second host on the same day shows no new prompt, so the latest dialog is still the
        // first one.
        assertSame(auth, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun preferentialZoneStatusAndPrivacyMenu() {
        val me = Harness.signIn(2, "Zoe")
        me.headPortrait = "http://localhost/z.jpg"
        me.isReal = 1
        me.status = 2
        me.preferentialZoneStatus = 2
        saveMyInfo(me)
        val f = host()
        val parent = (f.mBinding!!.recyclerView.adapter as MineMenuParentAdapter).data[0]
        // A verified female with an approved account gets a first menu entry of clickType 14.
        assertEquals(14, parent.childMenuList[0].clickType)
        assertEquals("撤销申请", zoneItem(f).content)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val zoneIndex = parent.childMenuList.indexOfFirst { it.clickType == 12 }
        val grid = { Harness.idle(); f.mBinding!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView) }
        grid().click(zoneIndex)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(toast("已撤销申请"))
        // With zone status 2 the entry offers a revoke; confirming it sets the status to 0, and
        // the entry then offers a new application.
        assertEquals(0, me.preferentialZoneStatus)
        assertTrue(Harness.waitUntil { zoneItem(f).content == "提交申请" })

        me.preferentialZoneStatus = 1
        LiveEventBus.get<Any>("updateUserDetails").post(null)
        assertTrue(Harness.waitUntil { zoneItem(f).content == "审核中" })
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        grid().click(zoneIndex)
        // While the status is 1, clicking the entry opens no dialog, so the latest dialog stays
        // the one shown before.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog())

        grid().click(parent.childMenuList.indexOfFirst { it.clickType == 9 })
        // The clickType 9 entry opens the privacy policy in the web content screen.
        val privacy = Harness.awaitStarted() as WebViewContentActivity
        assertEquals("用户隐私政策", privacy.findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun pointsWithdrawalAndExchangeChangeBalancesAndShowInBills() {
        val me = Harness.signIn(1, "Pat")
        // Earning 500 points adds a record, which later appears as the only entry in the first
        // bills tab.
        MineRoutes.earnPoints(server.store, me, 500.0, "礼物收益")
        val b = host().mBinding!!
        assertTrue(Harness.waitUntil { b.tvValueJifen.text == "500" })
        b.layJifenMine.performClick()
        val act = Harness.nextStarted() as MyIntegralActivity
        val ab = act.mBinding!!
        assertTrue(Harness.waitUntil { ab.tvPoints.text == "500" })
        // ViewPager2 tags each page fragment "f" plus its item id, so f0 is the withdrawal page
        // and f1 the exchange page.
        val wb = (act.supportFragmentManager.findFragmentByTag("f0") as com.lanvozo.mine.ui.integral.IntegralWithdrawalFragment).mBinding!!
        assertTrue(Harness.waitUntil { wb.recyclerView.adapter!!.itemCount == 4 })
        assertEquals("10积分可提现1元", wb.tvRule.text)
        wb.recyclerView.click(0)
        wb.tvWithdraw.performClick()
        assertTrue(toast("提现申请已提交"))
        // At 10 points per yuan, the first option withdraws 10 yuan for 100 points, so 500 becomes
        // 400.
        assertEquals(400.0, me.points, 0.0)
        assertTrue(Harness.waitUntil { ab.tvPoints.text == "400" })
        Thread.sleep(600)
        wb.recyclerView.click(3)
        wb.tvWithdraw.performClick()
        // The last option needs more than the remaining 400 points, so it is refused and nothing
        // is deducted.
        assertTrue(toast("积分不足"))
        assertEquals(400.0, me.points, 0.0)

        ab.viewPager2.currentItem = 1
        Harness.idle()
        val eb = (act.supportFragmentManager.findFragmentByTag("f1") as com.lanvozo.mine.ui.integral.IntegralExchangeBeanFragment).mBinding!!
        eb.etPoints.setText("50")
        eb.tvExchange.performClick()
        assertTrue(toast("兑换成功"))
        assertEquals(350.0, me.points, 0.0)
        // Exchanging 50 points yields 50 gold, leaving 350 points.
        assertEquals(50.0, me.gold, 0.0)

        ab.tvBills.performClick()
        val bills = Harness.nextStarted() as MyIntegralBillsRecordActivity
        fun titles(tag: String): List<String>? {
            val rv = (bills.supportFragmentManager.findFragmentByTag(tag)?.view as? View)?.findViewById<RecyclerView>(R.id.recyclerView)
            return (rv?.adapter as? BaseQuickAdapter<*, *>)?.data?.map { (it as IntegralRecordBean).title }
        }
        assertTrue(Harness.waitUntil { titles("f0") == listOf("礼物收益") })
        bills.mBinding!!.viewPager2.currentItem = 1
        // The second bills tab lists the exchange before the earlier withdrawal.
        assertTrue(Harness.waitUntil { titles("f1") == listOf("兑换金币", "提现10元") })
        assertClosesByBackArrow(bills, bills.mBinding!!.toolbarLayout)
        assertClosesByBackArrow(act, ab.toolbarLayout)
    }
}
