/*
 * Drives the login module end to end under Robolectric against the BackendServer in server.store,
 * which each test seeds with users, version data, files or WeChat codes before acting. Screens are
 * walked through the helpers inherited from LoginTestBase (smsScreen, next, tap, lastCode). Each
 * test then checks the screen reached, the store's records and the saved login state.
 * newUserOnProfile and the fill extension are shared by the new-user and expired-session tests:
 * the first reaches the profile screen, and the second fills it and submits. Waits go through
 * Harness.waitUntil because screens change only after network answers.
 */
package com.lanvozo.login

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.app.MainActivity
import com.lanvozo.common.bean.CityBean
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.ui.SelectCityActivity
import com.lanvozo.common.ui.adapter.SelectCityAdapter
import com.lanvozo.common.ui.adapter.SelectProvinceAdapter
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.VersionUtils
import com.lanvozo.common.widget.dialog.VersionUpdateDialog
import com.lanvozo.login.ui.LoginActivity
import com.lanvozo.login.ui.LoginHomeActivity
import com.lanvozo.login.ui.PerfectDataActivity
import com.lanvozo.start.Harness
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest : LoginTestBase() {
    /**
     * Reaches the profile screen for a mobile the store has no user for; the cast fails if
     * entering the code opens any other screen.
     */
    private fun newUserOnProfile(mobile: String): PerfectDataActivity {
        val sms = smsScreen(mobile)
        assertEquals("验证码已发送至 $mobile", sms.mBinding!!.tvSmsTip2.text.toString())
        // No button is tapped here: entering the last code from the outbox is enough to start the
        // login request.
        sms.mBinding!!.vCode.setText(lastCode())
        return next() as PerfectDataActivity
    }

    /**
     * Chooses the clGirl option, nickname 小雨, the age at dialog item index 4 and the given invite
     * code, then submits; the first test expects these to arrive as sex 2 and age 22.
     */
    private fun PerfectDataActivity.fill(inviteCode: String) = mBinding!!.run {
        clGirl.performClick()
        etName.setText("小雨")
        tvAge.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4)
        etCode.setText(inviteCode)
        tvComplete.performClick()
    }

    @Test
    fun newUserLogsInBySmsThenCompletesProfile() {
        // The inviter exists first so its invitationCode can be typed and its userId later matched
        // against inviterId.
        val inviter = server.store.newUser()
        val profile = newUserOnProfile("13800000001")
        profile.fill(inviter.invitationCode)
        // Submitting finishes the profile screen only after the server has answered.
        assertTrue(Harness.waitUntil { profile.isFinishing })
        val me = server.store.userByMobile("13800000001")
        // The server record must hold exactly what fill entered, with status 1 once the profile is
        // complete and the inviter linked through the code.
        assertEquals(listOf(2, "小雨", 22, 1, inviter.userId), listOf(me.sex, me.nickName, me.age, me.status, me.inviterId))
        // The locally kept loginInfo and myInfo must match the server record as well.
        assertEquals(1, loginInfo.status)
        assertEquals(2, myInfo.sex)
        assertTrue(Harness.nextStarted() is MainActivity)
    }

    @Test
    fun knownUserGoesStraightToMainWhereAForcedUpdateDownloads() {
        // status 1 marks a completed profile, so the code leads to MainActivity instead of the
        // profile screen.
        val known = server.store.newUser().apply { mobile = "13800000002"; status = 1 }
        val sms = smsScreen(known.mobile)
        sms.mBinding!!.vCode.setText(lastCode())
        assertTrue(Harness.waitUntil { sms.isFinishing })
        assertEquals(known.userId, loginInfo.userId)
        // The forced version is seeded only after login, so the dialog has to come from
        // MainActivity's own check, which the hostActivity check below confirms.
        server.store.version.apply { innerVersion = 329; isForceUpdate = 1; content = "修复若干问题" }
        // Bytes 0..255 repeat across 50,000 entries, so a truncated or reordered download fails
        // the array comparison.
        val apk = ByteArray(50_000) { it.toByte() }
        // The file name carries innerVersion 329, matching the version seeded above.
        server.store.files["app_329.apk"] = apk
        val main = Harness.nextStarted() as MainActivity
        assertTrue(Harness.waitUntil { (latestDialog() as? VersionUpdateDialog)?.hostActivity == main })
        // button1 is the dialog's positive button, which starts the download.
        val update = dialogButton(android.R.id.button1) as Button
        update.performClick()
        // The label changes only when the download has finished.
        assertTrue(Harness.waitUntil { update.text.toString() == "立即安装" })
        assertArrayEquals(apk, VersionUtils.apkFile(RuntimeEnvironment.getApplication(), 329).readBytes())
    }

    @Test
    fun codeCanBeResentAfterSixtySeconds() {
        val b = smsScreen("13800000003").mBinding!!
        // During the countdown this tap is refused: the outbox still holds only the code sent from
        // the login screen.
        tap(b.tvSendSms)
        assertEquals(1, server.store.smsOutbox.size)
        // Moving the main looper clock forward 60 s ends the countdown without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("重新获取", b.tvSendSms.text.toString())
        tap(b.tvSendSms)
        // A successful resend restarts the countdown label at 60 s.
        assertTrue(Harness.waitUntil { b.tvSendSms.text.toString() == "60s后重新获取" })
        assertEquals(2, server.store.smsOutbox.size)
    }

    @Test
    fun weChatAndQqLoginGoAsFarAsTheirStandIns() {
        val home = Harness.launchLauncher() as LoginHomeActivity
        home.mBinding!!.ivWechat.performClick()
        // Confirming the dialog that the WeChat button raises lets the flow continue to the WeChat
        // check, which fails here with a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.idle()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        // What WeChat's answer activity posts once the user authorised in the WeChat app: a banned account first.
        server.store.newUser().apply { wxOpenid = "wx-banned"; banReason = "冒充他人"; banEndTime = "2099-01-01" }
        server.store.wechatCodes["wx-code0"] = "wx-banned"
        // wx-code0 maps to the banned openid through wechatCodes, so exchanging this code finds
        // the banned user and shows the ban dialog.
        LiveEventBus.get("wxLoginCode", String::class.java).post("wx-code0")
        assertTrue(Harness.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals("原因：冒充他人\n解封时间：2099-01-01", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        server.store.wechatCodes["wx-code"] = "wx-openid"
        // wx-code maps to an openid that no user has yet; the login creates exactly one user for
        // it and opens the profile screen.
        LiveEventBus.get("wxLoginCode", String::class.java).post("wx-code")
        assertTrue(next() is PerfectDataActivity)
        assertEquals(1, server.store.users.values.count { it.wxOpenid == "wx-openid" })

        // The QQ path starts from LoginActivity, which receives the thirdLogin event posted next.
        Harness.launch(android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        LiveEventBus.get("thirdLogin", SHARE_MEDIA::class.java).post(SHARE_MEDIA.QQ)
        Harness.idle()
        assertEquals("失败：QQ client is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredSessionLogsOutToLoginHome() {
        val profile = newUserOnProfile("13800000004")
        server.store.signIn(server.store.userByMobile("13800000004"))  // signed in elsewhere: this token is dead
        // An empty invite code is submitted with the dead token, and the server's expiry answer
        // logs the app out.
        profile.fill("")
        assertTrue(next() is LoginHomeActivity)
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
        assertTrue(profile.isFinishing)
        // Logging out leaves the saved token as an empty string.
        assertEquals("", SpUtils.getString("token"))
    }

    @Test
    fun bannedUserSeesPunishmentAndCanSwitchAccount() {
        server.store.newUser().apply { mobile = "13800000005"; status = 1; banReason = "发布违规内容"; banEndTime = "2099-01-01" }
        smsScreen("13800000005").mBinding!!.vCode.setText(lastCode())
        assertTrue(Harness.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("原因：发布违规内容\n解封时间：2099-01-01", shadowOf(dialog).message.toString())
        // The negative button switches accounts and returns to the login home.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(next() is LoginHomeActivity)
    }

    @Test
    fun forcedUpdateShowsDialogOnTheLoginScreen() {
        server.store.version.apply { innerVersion = 329; isForceUpdate = 1; content = "修复若干问题" }
        // phoneLogin agrees and taps send; with a forced update pending, only the update dialog
        // appears and no SMS goes out.
        phoneLogin("13800000006")
        assertTrue(Harness.waitUntil { latestDialog() is VersionUpdateDialog })
        assertTrue(server.store.smsOutbox.isEmpty())
        // A forced update dialog has no button2, so it cannot be dismissed.
        assertNull(latestDialog()!!.findViewById(android.R.id.button2))
    }

    @Test
    fun cityPickerReturnsTheChosenCity() {
        var picked: CityBean? = null
        // Records whatever SelectCityActivity posts on selectCity.
        LiveEventBus.get("selectCity", CityBean::class.java).observeForever { picked = it }
        ARouter.getInstance().build("/common/SelectCityActivity").navigation()
        val activity = next() as SelectCityActivity
        val b = activity.mBinding!!
        val cities = b.recyclerViewCity.adapter as SelectCityAdapter
        // On opening, the city list loads for the preselected province and holds a single entry.
        assertTrue(Harness.waitUntil { cities.data.map { it.name } == listOf("市辖区") })
        // The province with code 710000 is expected to have no cities.
        val taiwan = (b.recyclerViewProvince.adapter as SelectProvinceAdapter).data.indexOfFirst { it.code == 710000 }
        // The row must be scrolled into view, or findViewHolderForAdapterPosition returns null.
        b.recyclerViewProvince.scrollToPosition(taiwan)
        Harness.idle()
        b.recyclerViewProvince.findViewHolderForAdapterPosition(taiwan)!!.itemView.performClick()
        // A province without cities: its empty answer comes before the next tap, and lets it be tapped again.
        val selected = SelectCityActivity::class.java.getDeclaredField("currentPosition").apply { isAccessible = true }
        assertTrue(Harness.waitUntil { selected.getInt(activity) == -1 && cities.data.isEmpty() })
        b.recyclerViewProvince.scrollToPosition(0)
        Harness.idle()
        // Province position 2 is expected to be the one whose cities start with 石家庄市.
        b.recyclerViewProvince.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(Harness.waitUntil { cities.data.firstOrNull()?.name == "石家庄市" })
        Harness.idle()
        // City position 1 is picked and must be posted together with its province as parentName.
        b.recyclerViewCity.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("唐山市" to "河北省", picked!!.name to picked!!.parentName)
    }
}
