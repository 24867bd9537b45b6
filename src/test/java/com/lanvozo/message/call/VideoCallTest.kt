/*
 * Covers outgoing video calls made from the app through ARouter, together with the Peer used by
 * all call tests. Peer pairs a second IM client, which sorts each received custom message into
 * call signals or other messages, with a TRTC party that records custom commands. Each test dials
 * from a 300-gold account to a 100-gold-per-minute peer, lets the peer accept, and then moves the
 * main-looper clock. It checks billing by watching the server's gold and card counts. Sleeps
 * followed by idle give threads off the main looper time to finish before the final asserts, which
 * is how the tests prove a charge was not repeated.
 */
package com.lanvozo.message.call

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.message.ui.call.TRTCVideoCallActivity
import com.lanvozo.start.Harness
import com.lanvozo.stub.Store
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.liteav.login.UserModel
import com.tencent.liteav.model.CallForegroundService
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The other party of a call: a second IM client for the signalling and a TRTC party for the media. */
class Peer(val user: Store.User) {
    /**
     * The peer's IM and TRTC identity is its server user id as a string, the same value the app's
     * invitations name as invitee.
     */
    val id = user.userId.toString()
    /**
     * signals keeps call signalling, whose businessID is av_call; messages keeps every other
     * custom payload, such as gifts.
     */
    val signals = mutableListOf<JsonObject>()
    val messages = mutableListOf<JsonObject>()
    val cmds = mutableListOf<String>()
    /**
     * Each custom command the peer's TRTC party receives is stored as "cmdID payload", so tests
     * can match with startsWith("7 ").
     */
    val trtc: TRTCCloud = TRTCCloud.party(object : TRTCCloudListener() {
        override fun onRecvCustomCmdMsg(userId: String, cmdID: Int, seq: Int, message: ByteArray) {
            cmds += "$cmdID ${String(message)}"
        }
    })

    init {
        V2TIMCloud.client(id).setProfile(user.nickName, "", user.sex).listener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                // A message without a custom element is ignored by the return; any other payload
                // must be a JSON object or parsing throws.
                val json = JsonParser.parseString(String(msg.customElem?.data ?: return)).asJsonObject
                if (json["businessID"]?.asString == "av_call") signals += json else messages += json
            }
        }
    }

    /**
     * Picks the newest signal with that action, and throws if none has arrived yet.
     */
    fun last(action: String) = signals.last { it["action"].asString == action }

    /**
     * Defaults invitees to the recipient alone and callType to 2, which the voice tests contrast
     * with 1.
     */
    fun send(to: String, action: String, inviteId: String, roomId: Int = 0, invitees: List<String> = listOf(to), type: Int = 2) {
        val s = mapOf("businessID" to "av_call", "action" to action, "inviteId" to inviteId, "roomId" to roomId, "callType" to type, "invitees" to invitees)
        V2TIMCloud.client(id).sendCustom(to, Gson().toJson(s).toByteArray(), null, null)
    }

    /** Calls [to]: the invitation, and the caller's room with the camera on. */
    fun invite(to: String, inviteId: String, roomId: Int, type: Int = 2) {
        // The preview starts and the room is entered before the invite goes out, so the caller's
        // media is up when the app answers.
        trtc.startLocalPreview(true, null)
        trtc.enterRoom(TRTCCloudDef.TRTCParams(0, id, "", roomId, "", ""), 0)
        send(to, "invite", inviteId, roomId, type = type)
    }

    /** Answers the app's invitation: accept, then join its room with the camera on. */
    fun accept(to: String) {
        // Answers the newest invite the app sent, taking both its invite id and its room from that
        // signal.
        val invite = last("invite")
        send(to, "accept", invite["inviteId"].asString)
        trtc.startLocalPreview(true, null)
        trtc.enterRoom(TRTCCloudDef.TRTCParams(0, id, "", invite["roomId"].asInt, "", ""), 0)
    }
}

@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private lateinit var me: Store.User
    private lateinit var peer: Peer

    @Before
    fun setUp() {
        Harness.startServer()
        me = Harness.signIn(1, "Tom")
        me.gold = 300.0
        peer = Peer(Harness.server.store.newUser().apply { sex = 2; nickName = "Amy"; videoPrice = 100.0; dwellCity = "440300" })
        Harness.idle()
    }

    @After
    fun tearDown() = Harness.stop()

    /**
     * Dials the peer through the router with a price of 100.0 and the given number of free cards,
     * then returns the screen that opened.
     */
    private fun dial(cards: Int = 0): TRTCVideoCallActivity {
        val model = UserModel().apply { userId = peer.id; userName = "Amy" }
        ARouter.getInstance().build("/message/TRTCVideoCallActivity").withString("price", "100.0").withInt("callType", 2)
            .withInt("cardCount", cards).withSerializable("user_model", model).withBoolean("avCallMatching", false).navigation()
        return Harness.nextStarted() as TRTCVideoCallActivity
    }

    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Returns once the peer has accepted and joined the room, with no clock advanced, so billing
     * has not yet started.
     */
    private fun connected(cards: Int = 0): TRTCVideoCallActivity {
        val call = dial(cards)
        Harness.idle()
        peer.accept(me.userId.toString())
        Harness.idle()
        return call
    }

    /**
     * Drains Robolectric's queue of started services, so the last element is the most recent start
     * or stop.
     */
    private fun startedServices() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()

    @Test
    fun outgoingCallRingsConnectsAndBillsEachMinuteOnce() {
        val call = dial()
        Harness.idle()
        assertEquals(peer.id, peer.last("invite")["invitees"].asJsonArray[0].asString)
        assertTrue(Harness.screenText(call).contains("100金币/分钟"))
        assertTrue(Harness.waitUntil { call.mBinding!!.tvCallCity.text.toString() == "深圳市" })
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(CallForegroundService::class.java.name, service.component?.className)

        peer.accept(me.userId.toString())
        Harness.idle()
        val binding = call.mBinding!!
        assertEquals("00:00", binding.tvTime.text.toString())
        assertEquals(2, binding.tRTCVideoLayoutManager.getmCount())
        assertEquals(View.VISIBLE, binding.tRTCVideoLayoutManager.findCloudViewView(peer.id)!!.videoView.visibility)

        // The first minute is charged as soon as the clock moves after connecting: 300 becomes
        // 200, and one minute later 100.
        advance(1)
        assertTrue(Harness.waitUntil { me.gold == 200.0 })
        assertFalse(call.noHaveMinute)
        advance(60)
        assertTrue(Harness.waitUntil { me.gold == 100.0 })
        // The wait followed by idle proves the second minute was charged only once, leaving 100
        // rather than 0.
        Thread.sleep(300)
        Harness.idle()
        assertEquals(100.0, me.gold, 0.0)
        assertTrue(binding.tvTime.text.toString().startsWith("01:0"))
    }

    @Test
    fun freeCardsAreSpentOneAMinute() {
        me.chatCards = 5
        val call = connected(5)
        advance(1)
        // A free card covers each minute instead of gold, and the screen's count falls from 5 to 4
        // on the first minute.
        assertTrue(Harness.waitUntil { call.cardCount == 4 })
        advance(60)
        // Stepping one second at a time, with short sleeps, gives the billing for the second
        // minute room to finish before the checks.
        repeat(5) { Thread.sleep(100); advance(1) }
        Thread.sleep(300)
        Harness.idle()
        // After two minutes the store holds 3 cards, the screen's count reads 2, and gold is
        // untouched at 300.
        assertEquals(2, call.cardCount)
        assertEquals(3, me.chatCards)
        assertEquals(300.0, me.gold, 0.0)
    }

    @Test
    fun dialingAgainBeforeAnAnswerLeavesOneScreenThatEndsWithItsCall() {
        val first = dial()
        Harness.idle()
        val second = dial()
        Harness.idle()
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
        // The second dial cancels the unanswered first invite before sending its own, and only the
        // second screen stays open.
        assertEquals(listOf("invite", "cancel", "invite"), peer.signals.map { it["action"].asString })
        peer.accept(me.userId.toString())
        Harness.idle()
        // The hang-up reuses the newest invite id, which belongs to the second call, and that
        // screen must close.
        peer.send(me.userId.toString(), "hangup", peer.last("invite")["inviteId"].asString)
        assertTrue(Harness.waitUntil { second.isFinishing })
    }

    @Test
    fun countdownNearTheEndReachesThePeerAndTheCallEndsAtZero() {
        // With 200 gold at 100 per minute the call can last 120 seconds, so the countdown's
        // endMinute and its endCallSecond sent to the peer are both 120.
        me.gold = 200.0
        val call = connected()
        advance(1)
        assertTrue(Harness.waitUntil { call.noHaveMinute })
        assertEquals(120, call.endMinute)
        assertTrue(peer.cmds.any { it.startsWith("7 ") && it.contains("\"kind\":\"balance_countdown\"") && it.contains("\"endCallSecond\":120") })
        advance(60)
        assertTrue(Harness.waitUntil { me.gold == 0.0 })
        assertFalse(call.isFinishing)
        // The call ends at 1 + 60 + 59 = 120 seconds with a hangup signal, after the second minute
        // has taken gold to 0.
        advance(59)
        assertTrue(Harness.waitUntil { call.isFinishing })
        assertEquals("hangup", peer.signals.last()["action"].asString)
        assertEquals(0.0, me.gold, 0.0)
    }

    @Test
    fun hangingUpStopsBillingAndTheForegroundService() {
        val call = connected()
        advance(1)
        assertTrue(Harness.waitUntil { me.gold == 200.0 })
        call.mBinding!!.tvHangup.performClick()
        advance(1)
        assertTrue(call.isFinishing)
        assertEquals("hangup", peer.signals.last()["action"].asString)
        assertTrue(startedServices().last().action!!.endsWith("STOP"))
        // Two more minutes pass after the hang-up, and gold must stay at the 200 left after the
        // first minute.
        advance(120)
        Thread.sleep(300)
        Harness.idle()
        assertEquals(200.0, me.gold, 0.0)
    }

    @Test
    fun aReconnectBillsTheMinuteMissedWhileDownOnce() {
        val call = connected()
        advance(1)
        assertTrue(Harness.waitUntil { me.gold == 200.0 })
        // 1 + 54 + 10 puts the clock at 65 seconds, past the second minute's mark, while the
        // connection is down.
        advance(54)
        call.mITRTCAVCall.trtcCloud.setConnected(false)
        advance(10)
        Thread.sleep(300)
        Harness.idle()
        // Connection state 3 is the down state here, and no charge is taken while it holds.
        assertEquals(3, call.mITRTCAVCall.callConnectionState)
        assertEquals(200.0, me.gold, 0.0)
        call.mITRTCAVCall.trtcCloud.setConnected(true)
        // Reconnecting charges the missed minute once, to 100, and the following second adds no
        // charge.
        assertTrue(Harness.waitUntil { me.gold == 100.0 })
        advance(1)
        Thread.sleep(300)
        Harness.idle()
        assertEquals(100.0, me.gold, 0.0)
    }

    @Test
    fun aGiftDuringTheCallIsPaidAndReachesThePeer() {
        val call = connected()
        call.mBinding!!.tvGift.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The gift panel loads its items after opening, so the rose option is clicked once it
        // appears; it costs 10 gold, leaving 290.
        assertTrue(Harness.waitUntil { click(dialog.window!!.decorView, "玫瑰 10") })
        click(dialog.window!!.decorView, "赠送")
        assertTrue(Harness.waitUntil { peer.messages.any { it["businessID"].asString == "no_award_gift" && it["giftName"].asString == "玫瑰" } })
        assertEquals(290.0, me.gold, 0.0)
    }

    @Test
    fun aRechargeDuringTheCallAnswersUnpaid() {
        val call = connected()
        var failed = false
        LiveEventBus.get<Any>("payFail").observeForever { failed = true }
        call.mBinding!!.tvRecharge.performClick()
        assertTrue(Harness.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // Two positive-button confirmations in a row lead to an order for this user that stays
        // unpaid, a payFail event, and gold still at 300.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Harness.waitUntil { failed })
        val order = Harness.server.store.orders.values.single()
        assertEquals(me.userId, order.userId)
        assertFalse(order.paid)
        assertEquals(300.0, me.gold, 0.0)
    }

    /**
     * Searches depth first and clicks the first TextView whose text matches exactly; true means a
     * click happened, whatever performClick returned.
     */
    private fun click(root: View, text: String): Boolean = when {
        root is TextView && root.text.toString() == text -> root.performClick().let { true }
        root is ViewGroup -> (0 until root.childCount).any { click(root.getChildAt(it), text) }
        else -> false
    }
}
