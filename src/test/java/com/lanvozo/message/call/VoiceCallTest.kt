/*
 * Covers voice calls: dialing from a profile route, accepting an incoming voice invite, quick
 * matching, being called by a quick-dating winner, and recharging when gold is short. Each test
 * starts with 300 gold against a female peer whose voice price is 50 gold per minute. The local
 * advance steps the clock a second at a time with short sleeps, and next waits for each screen the
 * app opens, so screens are taken from the queue in the order they start. connect checks that the
 * invite carried callType 1 before the peer accepts.
 */
package com.lanvozo.message.call

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.network.config.NetWorkConstants
import com.lanvozo.message.ui.call.CallActivity
import com.lanvozo.message.ui.call.CallInsufficientBalanceRechargeActivity
import com.lanvozo.message.ui.call.CallQuickMatingActivity
import com.lanvozo.message.ui.call.TRTCAudioCallActivity
import com.lanvozo.start.Harness
import com.tencent.liteav.model.CallForegroundService
import com.lanvozo.stub.Store
import com.tencent.liteav.login.UserModel
import org.junit.After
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceCallTest {
    private lateinit var me: Store.User
    private lateinit var peer: Peer
    private val myId get() = me.userId.toString()

    @Before
    fun setUp() {
        Harness.startServer()
        me = Harness.signIn(1, "Tom")
        me.gold = 300.0
        peer = Peer(Harness.server.store.newUser().apply { sex = 2; nickName = "Amy"; voicePrice = 50.0 })
        Harness.idle()
    }

    @After
    fun tearDown() = Harness.stop()

    /** Second by second, so that the billing thread keeps up with the clock. */
    private fun advance(seconds: Int) = repeat(seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(10)
    }

    /** The next screen the app opens, once its answers have come. */
    private fun next(): Activity = Harness.awaitStarted()

    /**
     * Fails unless the app's invite was a voice invite of type 1; after the accept, the timer must
     * read 00:00.
     */
    private fun connect(call: TRTCAudioCallActivity) {
        Harness.idle()
        assertEquals(1, peer.last("invite")["callType"].asInt)
        peer.accept(myId)
        Harness.idle()
        assertEquals("00:00", call.mBinding!!.tvTime.text.toString())
    }

    @Test
    fun voiceCallFromAProfileOrTheChatMenuConnectsAndBillsEachMinute() {
        val model = UserModel().apply { userId = peer.id; userName = "Amy" }
        ARouter.getInstance().build("/message/TRTCAudioCallActivity").withString("price", "50.0").withInt("cardCount", 0)
            .withInt("callType", 2).withSerializable("user_model", model).withBoolean("avCallMatching", false).navigation()
        val call = next() as TRTCAudioCallActivity
        assertTrue(Harness.screenText(call).contains("50金币/分钟"))
        assertEquals(CallForegroundService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component?.className)
        connect(call)
        // One second after connecting, the first minute costs 50, so 300 becomes 250, and a minute
        // later 200.
        advance(1)
        assertTrue(Harness.waitUntil { me.gold == 250.0 })
        advance(60)
        assertTrue(Harness.waitUntil { me.gold == 200.0 })
        call.mBinding!!.tvHangup.performClick()
        assertTrue(call.isFinishing)
        // The last service started is the stop action, which shows the foreground service was
        // stopped on hang-up.
        assertTrue(generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.last().action!!.endsWith("STOP"))
        advance(1)
        assertEquals("hangup", peer.signals.last()["action"].asString)
    }

    @Test
    fun incomingVoiceCallAcceptedOnTheRingScreenOpensTheVoiceCall() {
        peer.invite(myId, "i1", 4321, type = 1)
        val ring = next() as CallActivity
        assertTrue(Harness.screenText(ring).contains("Amy邀请你进行语音通话"))
        ring.mBinding!!.llDialing.performClick()
        val call = next() as TRTCAudioCallActivity
        Harness.idle()
        assertTrue(ring.isFinishing)
        // Accepting on the ring screen leaves the new voice screen with connection state 2 and a
        // timer at 00:00.
        assertEquals(2, call.mITRTCAVCall.callConnectionState)
        assertEquals("00:00", call.mBinding!!.tvTime.text.toString())
    }

    @Test
    fun quickMatchFindsAUserAndConnectsAndCancellingStopsIt() {
        ARouter.getInstance().build("/message/CallQuickMatingActivity").withInt("type", 1).navigation()
        val search = next() as CallQuickMatingActivity
        // While the search runs, the waiting tag is "1"; cancelling resets it to "0".
        assertEquals("1", NetWorkConstants.QUICK_DATING_WATING_TAG)
        Thread.sleep(300)
        search.mBinding!!.tvCancel.performClick()
        assertTrue(search.isFinishing)
        assertEquals("0", NetWorkConstants.QUICK_DATING_WATING_TAG)
        // Marking the peer's token online makes them matchable; six more seconds with nothing
        // opened show the cancelled search stays stopped.
        peer.user.token = "online"
        advance(6)
        Thread.sleep(300)
        Harness.idle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        ARouter.getInstance().build("/message/CallQuickMatingActivity").withInt("type", 1).navigation()
        // The first screen taken is the search screen itself; the voice call that follows must
        // name the peer as winner.
        next()
        val call = next() as TRTCAudioCallActivity
        assertEquals(peer.user.userId, NetWorkConstants.quickDating_WINNER_Id)
        connect(call)
        advance(1)
        assertTrue(Harness.waitUntil { me.gold == 250.0 })
    }

    @Test
    fun theWinnerOfAQuickDatingRequestCallsAndTheSearcherAnswersByItself() {
        // The stored entry makes the peer grab this user's quick-dating request, with 1 as the
        // second value.
        Harness.server.store.quickGrabs[me.userId] = intArrayOf(peer.user.userId, 1)
        ARouter.getInstance().build("/message/CallQuickMatingActivity").withInt("type", 1).navigation()
        val search = next() as CallQuickMatingActivity
        assertTrue(Harness.waitUntil { NetWorkConstants.quickDating_WINNER_Id == peer.user.userId })
        peer.invite(myId, "q1", 4400, type = 1)
        // The screen opened between the search and the call is skipped; the call must carry room
        // type 1 and end the search.
        next()
        val call = next() as TRTCAudioCallActivity
        assertTrue(search.isFinishing)
        assertEquals("0", NetWorkConstants.QUICK_DATING_WATING_TAG)
        assertEquals(1, call.intent.getIntExtra("CALL_ROOM_TYPE", 0))
    }

    @Test
    fun aCalleeShortOfGoldLandsOnTheRechargeScreenWhichAnswersUnpaid() {
        // 20 gold is short of one 50-gold minute, so accepting opens the recharge screen, whose
        // dialog title shows the balance of 20.
        me.gold = 20.0
        peer.invite(myId, "i1", 4321, type = 1)
        val ring = next() as CallActivity
        ring.mBinding!!.llDialing.performClick()
        val recharge = next() as CallInsufficientBalanceRechargeActivity
        assertTrue(ring.isFinishing)
        assertTrue(Harness.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertTrue(Harness.waitUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "金币余额: 20" })
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Harness.waitUntil { recharge.isFinishing })
        assertFalse(Harness.server.store.orders.values.single().paid)
        assertEquals(20.0, me.gold, 0.0)
    }
}
