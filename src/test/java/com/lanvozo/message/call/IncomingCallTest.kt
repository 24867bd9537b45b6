/*
 * Drives the app as the callee of calls that a scripted Peer places over IM signalling and TRTC
 * rooms, with Robolectric running the ring screen in-process. Each test signs in user 1 with 300
 * gold against a fresh server and pairs it with a female peer whose video price is 100 gold per
 * minute. The ring helper must run before any screen is inspected, because the screen only opens
 * once the peer's invite arrives. The tests cover the ring screen's text, vibration and reject
 * paths, its 60-second timeout, accepting, refusing for lack of gold, and filtering out invites.
 */
package com.lanvozo.message.call

import android.os.Looper
import android.os.Vibrator
import com.lanvozo.message.ui.call.CallActivity
import com.lanvozo.message.ui.call.CallInsufficientBalanceRechargeActivity
import com.lanvozo.message.ui.call.TRTCVideoCallActivity
import com.lanvozo.start.Harness
import com.lanvozo.stub.Store
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.liteav.model.TRTCAVCallImpl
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private lateinit var me: Store.User
    private lateinit var peer: Peer
    private val myId get() = me.userId.toString()

    @Before
    fun setUp() {
        Harness.startServer()
        me = Harness.signIn(1, "Tom")
        me.gold = 300.0
        // The peer's sex, nickname and video price feed the ring screen's name and per-minute
        // charge; 300 gold covers three minutes at 100.
        peer = Peer(Harness.server.store.newUser().apply { sex = 2; nickName = "Amy"; videoPrice = 100.0 })
        Harness.idle()
    }

    @After
    fun tearDown() = Harness.stop()

    /**
     * Moves the main looper's virtual clock only, so timers posted there fire, while work on other
     * threads still needs its own waiting.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Every call uses room 4321, so later checks can match the current incoming call by invite id,
     * room and caller.
     */
    private fun ring(inviteId: String): CallActivity {
        peer.invite(myId, inviteId, 4321)
        return Harness.nextStarted() as CallActivity
    }

    @Test
    fun incomingCallRingsAndIsRejectedByHandOrAfterSixtySeconds() {
        val mine = V2TIMCloud.client(myId)
        val ring = ring("i1")
        assertTrue(Harness.screenText(ring).contains("Amy邀请你进行视频通话"))
        assertTrue(Harness.waitUntil { Harness.screenText(ring).contains("（需扣除您 100金币/分钟）") })   // the dial check answers later
        val vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        ring.mBinding!!.llHangup.performClick()
        advance(1)
        // The reject is looked up by action, because the peer also holds the earlier invite among
        // its signals.
        assertEquals("reject", peer.last("reject")["action"].asString)
        assertTrue(Harness.waitUntil { ring.isFinishing })
        assertFalse(vibrator.isVibrating)
        assertTrue(String(mine.received.last().customElem.data).contains("你刚刚错过一段缘分"))

        val second = ring("i2")
        // The screen must still be ringing after 59 seconds and reject on the 60th, which pins the
        // timeout to exactly one minute.
        advance(59)
        assertTrue(peer.signals.none { it["inviteId"].asString == "i2" && it["action"].asString == "reject" })
        advance(1)
        assertEquals("i2", peer.last("reject")["inviteId"].asString)
        assertTrue(second.isFinishing)
    }

    @Test
    fun acceptedCallOpensTheCallScreenWhichShowsTheCallersCountdown() {
        val ring = ring("i1")
        ring.mBinding!!.llDialing.performClick()
        assertTrue(Harness.waitUntil { peer.signals.any { it["action"].asString == "accept" } })
        val call = Harness.nextStarted() as TRTCVideoCallActivity
        Harness.idle()
        assertTrue(ring.isFinishing)
        assertEquals("00:00", call.mBinding!!.tvTime.text.toString())
        // A countdown on custom command 7 with an end of 90 seconds, sent as the fee payer, must
        // switch the callee into its last-minutes state with endMinute at 90.
        peer.trtc.sendCustomCmdMsg(7, """{"kind":"balance_countdown","roomId":4321,"sequence":1,"feeUserId":${peer.id},"sentCallSecond":0,"endCallSecond":90,"active":true}""".toByteArray(), true, true)
        assertTrue(Harness.waitUntil { call.noHaveMinute })
        assertEquals(90, call.endMinute)
    }

    @Test
    fun maleCalleeWithoutEnoughGoldIsRefused() {
        // At 50 gold the callee cannot pay one 100-gold minute, so accepting must send
        // reject_balance and open the recharge screen instead of the call.
        me.gold = 50.0
        val ring = ring("i1")
        ring.mBinding!!.llDialing.performClick()
        assertTrue(Harness.waitUntil { ring.isFinishing })
        advance(1)
        assertEquals("reject_balance", peer.signals.last()["action"].asString)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CallInsufficientBalanceRechargeActivity::class.java.name, next.component?.className)
        assertTrue(ring.isFinishing)
    }

    @Test
    fun invitationsForSomeoneElseOrDuringACallAreNotRung() {
        // The invitee list names only "77", so this invite is not for the signed-in user and must
        // not open a ring screen.
        peer.send(myId, "invite", "x1", 4321, listOf("77"))
        assertNull(Harness.nextStarted())
        ring("i1")
        val other = Peer(Harness.server.store.newUser().apply { sex = 2 })
        // A second caller inviting into room 999 while i1 still rings must get busy back, and the
        // current incoming call must stay i1.
        other.send(myId, "invite", "i9", 999)
        Harness.idle()
        assertEquals("busy", other.last("busy")["action"].asString)
        assertTrue(TRTCAVCallImpl.sharedInstance(RuntimeEnvironment.getApplication()).isCurrentIncomingCall("i1", 4321, peer.id))
    }
}
