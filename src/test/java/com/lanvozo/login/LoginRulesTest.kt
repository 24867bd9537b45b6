/*
 * Checks single login rules rather than whole flows, sharing LoginTestBase's server and helpers.
 * First, phone number validation must run before the agreement prompt. Next come CommonViewModel's
 * mapping of answer codes to DataState values with their side effects, and the one-click login
 * preconditions read from the shadowed telephony service and airplane setting. Last come
 * getVersion's review flag and its update dialog rules. Global values such as
 * Constants.channelCode and SpUtils entries are set in the same test that reads them.
 */
package com.lanvozo.login

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.common.bean.GoldSetMealItemBean
import com.lanvozo.common.bean.VersionBean
import com.lanvozo.common.network.BaseResp
import com.lanvozo.common.network.DataState
import com.lanvozo.common.network.net.StateLiveData
import com.lanvozo.common.params.GoldQueryListParams
import com.lanvozo.common.params.SubPayParams
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.getVersion
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.VersionUpdateDialog
import com.lanvozo.login.ui.LoginActivity
import com.lanvozo.login.ui.LoginHomeActivity
import com.lanvozo.start.Harness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest : LoginTestBase() {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun phoneNumberIsCheckedThenTheAgreementAsked() {
        val b = (Harness.launch(Intent(app, LoginActivity::class.java)) as LoginActivity).mBinding!!
        // An empty number, a 10-digit one and an 11-digit one not starting with 1 each give a
        // toast, and no SMS is sent.
        for ((number, message) in listOf("" to "请输入手机号", "1380013800" to "请输入正确的手机号", "23800138000" to "请输入正确的手机号")) {
            b.etMobile.setText(number)
            tap(b.flSendSms)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        b.etMobile.setText("13800138000")
        tap(b.flSendSms)
        // This pause also clears the 500 ms click window, so the dialog's confirm click is not
        // dropped.
        Thread.sleep(510)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.idle()
        // Confirming the dialog ticks the agreement and goes on to send the code.
        assertEquals(View.VISIBLE, b.ivAgreement1.visibility)
        assertTrue(Harness.waitUntil { server.store.smsOutbox.size == 1 })
    }

    @Test
    fun baseViewModelTurnsAnswerCodesIntoStates() {
        Harness.launchLauncher()
        val vm = CommonViewModel()
        val events = mutableListOf<String>()
        for (key in listOf("getVersion", "finishAllActivity")) LiveEventBus.get<Any>(key).observeForever { events += key }
        // Runs executeResp on a BaseResp built from code and result, idles the main looper so
        // posted values land, and returns the new state, or null if nothing was set.
        fun state(code: Int, result: Any? = null, request: Any? = null): DataState? {
            val live = StateLiveData<Any>()
            runBlocking { vm.executeResp({ BaseResp<Any>().also { it.code = code; it.result = result } }, live, objRequest = request) }
            Harness.idle()
            return live.value?.dataState
        }
        // A success answer to SubPayParams stores the request's 12.5 as the float Order_Pay_Money.
        assertEquals(DataState.STATE_SUCCESS, state(200, "ok", SubPayParams(1, 12.5, 1, "", 1)))
        assertEquals(12.5f, SpUtils.getFloat("Order_Pay_Money"))
        // A package list with saleType 3 and isShowSale 1, answering GoldQueryListParams, sets
        // PayAfterRegister to "0".
        assertEquals(DataState.STATE_SUCCESS, state(200, listOf(GoldSetMealItemBean(saleType = 3, isShowSale = 1)), GoldQueryListParams(1)))
        assertEquals("0", SpUtils.getString("PayAfterRegister"))
        // A 200 answer with an empty list or no result counts as empty, not as success.
        assertEquals(DataState.STATE_EMPTY, state(200, emptyList<Any>()))
        assertEquals(DataState.STATE_EMPTY, state(200))
        assertEquals(DataState.STATE_USER_ERROR, state(10008))
        assertEquals(DataState.STATE_NO_MONEY, state(30000))
        assertEquals(DataState.STATE_NO_BEAN, state(30001))
        assertEquals(DataState.STATE_FAILED, state(500))
        // None of the codes so far posts an event.
        assertEquals(listOf<String>(), events)
        // 20000 posts getVersion. 10004 posts finishAllActivity and sets no state, so the fresh
        // StateLiveData stays null.
        assertEquals(DataState.STATE_GET_VERSION, state(20000))
        assertEquals(null, state(10004))
        assertEquals(listOf("getVersion", "finishAllActivity"), events)
        val live = StateLiveData<Any>()
        // A thrown exception ends in STATE_ERROR rather than propagating out of runBlocking.
        runBlocking { vm.executeResp({ throw IOException("offline") }, live) }
        Harness.idle()
        assertEquals(DataState.STATE_ERROR, live.value!!.dataState)

        // executeReqWithFlow maps code 500 the same way executeResp does.
        runBlocking { vm.executeReqWithFlow({ BaseResp<Any>().also { it.code = 500 } }, live) }
        Harness.idle()
        assertEquals(DataState.STATE_FAILED, live.value!!.dataState)
    }

    @Test
    fun oneClickLoginNeedsSimNetworkAndCarrier() {
        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        // The SIM state is read when the screen is created, so the launcher is started again after
        // changing it.
        assertEquals(View.GONE, (Harness.launchLauncher() as LoginHomeActivity).mBinding!!.flOneClick.visibility)
        tm.setSimState(TelephonyManager.SIM_STATE_READY)
        val b = (Harness.launchLauncher() as LoginHomeActivity).mBinding!!
        assertEquals(View.VISIBLE, b.flOneClick.visibility)
        // The checks run in order: airplane mode, then mobile data, then availability. Each change
        // below clears one check and reaches the next.
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        tap(b.flOneClick)
        assertEquals("请关闭飞行模式后重试", ShadowToast.getTextOfLatestToast())
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0)
        tm.setDataEnabled(false)
        tap(b.flOneClick)
        assertEquals("一键登录需开启移动数据，请开启后重试", ShadowToast.getTextOfLatestToast())
        tm.setDataEnabled(true)
        tap(b.flOneClick)
        // With all conditions met, one-click login still reports itself unavailable here and
        // points to phone login.
        assertEquals("一键登录暂不可用，请使用手机号登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun versionCheckSetsReviewModeAndOffersUpdates() {
        val activity = Harness.launchLauncher()
        Constants.channelCode = 2
        // With innerVersion 328 and isHuaWei 1, no update is offered; channel 2 sets isExamineOpen
        // to 1, and channel 1 resets it to 0.
        assertFalse(getVersion(activity, VersionBean(innerVersion = 328, isHuaWei = 1)))
        assertEquals(1, Constants.isExamineOpen)
        Constants.channelCode = 1
        assertFalse(getVersion(activity, VersionBean(innerVersion = 328, isHuaWei = 1)))
        assertEquals(0, Constants.isExamineOpen)

        // With getVersionDay cleared, the optional dialog shows. After it is dismissed, a repeat
        // call still reports an update but shows nothing until isInitiative is true.
        SpUtils.remove("getVersionDay")
        val optional = VersionBean(innerVersion = 329)
        assertTrue(getVersion(activity, optional))
        assertTrue(latestDialog() is VersionUpdateDialog)
        dialogButton(android.R.id.button2).performClick()
        assertFalse(latestDialog()!!.isShowing)
        assertTrue(getVersion(activity, optional))
        assertFalse(latestDialog()!!.isShowing)
        assertTrue(getVersion(activity, optional, isInitiative = true))
        assertTrue(latestDialog()!!.isShowing)
        // A forced update shows again regardless, and has no button2 to cancel it.
        getVersion(activity, VersionBean(innerVersion = 329, isForceUpdate = 1))
        assertTrue(latestDialog()!!.isShowing)
        assertEquals(null, latestDialog()!!.findViewById(android.R.id.button2))
    }
}
