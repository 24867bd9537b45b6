/*
 * Runs RequestUtils against the Harness's local server, whose task store holds the answers it
 * gives and records what the client sent. Each test signs a user in, calls one RequestUtils
 * method, and then waits on the store or on the latest dialog. The device identifiers in Constants
 * are reset after each test because several tests set them, and the server is stopped.
 */
package com.lanvozo.common.network

import android.app.Activity
import android.app.AlertDialog
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.PaidConversionPolicy
import com.lanvozo.common.utils.PaidConversionPolicy.VivoIdentifierType
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.widget.LoadingDialog
import com.lanvozo.start.Harness
import com.lanvozo.stub.TaskRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RequestUtilsTest {
    /**
     * A getter, so each read reaches the store of the server started for the current test.
     */
    private val data get() = Harness.server.store.task

    @Before
    fun setUp() {
        Harness.startServer()
    }

    @After
    fun tearDown() {
        Constants.oaid = ""
        Constants.imei = ""
        Harness.stop()
    }

    /**
     * Gives the message of the newest alert only while it is showing, else null, so waitUntil can
     * poll it until a prize appears.
     */
    private fun prize(): String? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    @Test
    fun finishTaskShowsGrantedRewardThenExtraReward() {
        Harness.signIn(1, "Tom")
        data.tasks["share"] = TaskRoutes.Task(7, 3, 25.9, 2)
        RequestUtils.finishTask("share", Robolectric.buildActivity(Activity::class.java).setup().get())
        assertTrue(Harness.waitUntil { prize() == "25积分" })
        // Dismissing the first prize dialog is what brings up the second, extra reward.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Harness.idle()
        assertEquals("2张聊天卡", prize())
    }

    @Test
    fun vivoReportsUseTheIdentifierThePolicyChooses() {
        val me = Harness.signIn(2, "Ann")
        Constants.oaid = "A1B2"
        Constants.imei = "8600"
        RequestUtils.getVivoToken(moneyValue = "30")
        assertTrue(Harness.waitUntil { data.vivoReports.size == 1 })
        Constants.oaid = "00000000-0000-0000-0000-000000000000"
        data.vivoClicks[me.userId] = mapOf("requestId" to "r9", "creativeId" to "c9")
        RequestUtils.getVivoTokenV2(moneyValue = "6")
        assertTrue(Harness.waitUntil { data.vivoReports.size == 2 })
        // The reports are taken in arrival order: the test waited for the first before sending the
        // second, so a came from getVivoToken and b from getVivoTokenV2.
        val (a, b) = data.vivoReports.map { it.getAsJsonArray("dataList")[0].asJsonObject }
        // The first report is a PAY conversion with the amount of 30 in extParam. The second
        // carries the IMEI and the request and creative ids of the click stored for this user.
        assertEquals("OAID A1B2 PAY 30", "${a["userIdType"].asString} ${a["userId"].asString} ${a["cvType"].asString} ${a["extParam"].asJsonObject["payAmount"].asString}")
        assertEquals("IMEI 8600 r9 c9", "${b["userIdType"].asString} ${b["userId"].asString} ${b["requestId"].asString} ${b["creativeId"].asString}")
    }

    @Test
    fun requestDownloadStoresNumericAdIdAndSkipsOthers() {
        Harness.signIn(1, "Bo")
        data.adClicks["dev-1"] = "ad-x"
        // One device's ad id is not numeric and the other's is, so only the second callback is
        // expected to fire.
        data.adClicks["dev-2"] = "4455"
        val got = mutableListOf<Long>()
        Constants.oaid = "dev-1"
        RequestUtils.requestDownload { _, _, id -> got += id }
        Harness.idle()
        Constants.oaid = "dev-2"
        RequestUtils.requestDownload { _, _, id -> got += id }
        assertTrue(Harness.waitUntil { got.isNotEmpty() })
        // The pause and the idle give any late answer for the non-numeric id time to arrive, so
        // the final list proves that answer added nothing.
        Thread.sleep(200)
        Harness.idle()
        assertEquals(listOf(4455L), got)
        // The numeric id is also kept under the oppo_adId key.
        assertEquals(4455L, SpUtils.getLong("oppo_adId"))
    }

    @Test
    fun failedRequestsEndQuietlyAndTheLoadingGoes() {
        Harness.signIn(1, "Tom")
        // With the server stopped, every request below fails.
        Harness.server.stop()
        RequestUtils.finishTask("share", Robolectric.buildActivity(Activity::class.java).setup().get())
        Harness.idle()
        val loading = ShadowDialog.getLatestDialog()
        // The loading dialog opened by finishTask has to close on the failure rather than stay on
        // screen.
        assertTrue(loading is LoadingDialog)
        RequestUtils.requestDownload()
        assertTrue(Harness.waitUntil { !loading.isShowing })
        // The pause lets the failing requestDownload finish; the test passes as long as nothing
        // throws.
        Thread.sleep(300)
        Harness.idle()
    }

    @Test
    fun vivoIdentifierRule() {
        // A null oaid falls back to the IMEI type.
        assertEquals(VivoIdentifierType.IMEI, PaidConversionPolicy.vivoIdentifierType(null, "86"))
        assertEquals(VivoIdentifierType.NONE, PaidConversionPolicy.vivoIdentifierType(" ", ""))
    }
}
