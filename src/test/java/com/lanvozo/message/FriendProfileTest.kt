/*
 * Tests the chat-settings screen opened for a peer, checking that each switch or menu action
 * reaches IM or the server store. open() signs in both users on the server, has the peer write
 * first so a conversation exists, and launches the screen with a ChatInfo extra. It then waits
 * until the name is shown and the blacklist switch is enabled before any test acts. Outcomes are
 * read back through im() queries and server fields, and the blacklist cache is marked changed
 * before every test.
 */
package com.lanvozo.message

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.message.ui.FriendProfileActivity
import com.lanvozo.start.Harness
import com.lanvozo.stub.Store
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageManager
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker.BlacklistChangeEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FriendProfileTest {
    private lateinit var me: Store.User
    private lateinit var peer: Store.User
    private val peerId get() = peer.userId.toString()

    @Before
    fun setUp() {
        Harness.startServer()
        BlacklistInteractionChecker.markBlackListChanged()
    }

    @After
    fun tearDown() = Harness.stop()

    /** Chat settings opened from a chat with a signed-in peer who wrote first. */
    private fun open(sex: Int = 1): FriendProfileActivity {
        me = Harness.signIn(sex, "阿明")
        // The three region codes are what the hometown line in the first test is built from.
        peer = Harness.server.store.newUser().apply { nickName = "小红"; province = "440000"; city = "440100"; area = "440106" }
        // The peer is also signed in on the server.
        Harness.server.store.signIn(peer)
        V2TIMCloud.client(peerId).setProfile("小红", "", 2).sendText(me.userId.toString(), "你好")
        val intent = Intent(RuntimeEnvironment.getApplication(), FriendProfileActivity::class.java)
            .putExtra("content", ChatInfo().apply { id = peerId; type = 1 })
        val a = Harness.launch(intent) as FriendProfileActivity
        // Waits for both the name and the blacklist switch to be ready.
        assertTrue(Harness.waitUntil { a.mBinding!!.tvName.text.toString() == "小红" && a.mBinding!!.switchBlack.isEnabled })
        return a
    }

    private fun CompoundButton.press() {
        // Marks the switch pressed during the click, as a touch would, then clears it.
        isPressed = true
        performClick()
        isPressed = false
    }

    /**
     * The peer's conversation, or null when it no longer exists or the lookup fails.
     */
    private fun conversation() = im<V2TIMConversation> { V2TIMManager.getConversationManager().getConversation("c2c_$peerId", it) }

    @Test
    fun muteAndPinAndRemarkReachImAndHometownShows() {
        val b = open().mBinding!!
        assertTrue(Harness.waitUntil { b.tvHomeTown.text.toString() == "故乡:广州市天河区" })
        b.switchDisturb.press()
        b.switchTop.press()
        // A remark arrives over the event bus and updates both the label and the conversation's
        // show name in IM.
        LiveEventBus.get("editFriendRemark", String::class.java).post("老同学")
        assertTrue(Harness.waitUntil { b.tvRemark.text.toString() == "老同学" })
        val opt = im<List<V2TIMReceiveMessageOptInfo>> { V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(listOf(peerId), it) }
        // Muting maps to the IM option that receives but does not notify.
        assertEquals(V2TIMMessageManager.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE, opt!![0].c2CReceiveMessageOpt)
        assertTrue(conversation()!!.isPinned)
        assertEquals("老同学", conversation()!!.showName)
    }

    @Test
    fun blacklistingDropsTheConversationAndTellsTheApp() {
        val a = open()
        var event: BlacklistChangeEvent? = null
        LiveEventBus.get("blacklist_interaction_change", BlacklistChangeEvent::class.java).observeForever { event = it }
        a.mBinding!!.switchBlack.press()
        // Blacklisting closes the screen and removes the conversation.
        assertTrue(Harness.waitUntil { a.isFinishing && conversation() == null })
        assertEquals(BlacklistChangeEvent(peerId, true), event)
        // The peer's next text is refused with code 20007.
        assertEquals(20007, V2TIMCloud.client(peerId).sendText(me.userId.toString(), "在吗"))
    }

    @Test
    fun femaleHidesHerOnlineStateFromThePeer() {
        val b = open(sex = 2).mBinding!!
        // The hide-online option is visible for a female user.
        assertEquals(View.VISIBLE, b.tvInvisible.visibility)
        b.tvInvisible.performClick()
        tapInDialog("确定")
        assertTrue(Harness.waitUntil { b.tvInvisible.text.toString() == "取消对其隐身" })
        // The server records the peer among those she is hidden from.
        assertTrue(peer.userId in me.hiddenFrom)
    }

    @Test
    fun clearHistoryThenDeleteFriend() {
        val a = open()
        a.mBinding!!.tvCleanRecord.performClick()
        tapInDialog("确定")
        assertTrue(Harness.waitUntil {
            // Clearing history leaves the peer's message list empty.
            im<List<V2TIMMessage>> { V2TIMManager.getMessageManager().getC2CHistoryMessageList(peerId, 10, null, it) }!!.isEmpty()
        })
        a.mBinding!!.tvDelete.performClick()
        tapInDialog("确定")
        // Deleting the friend closes the screen and removes the conversation.
        assertTrue(Harness.waitUntil { a.isFinishing && conversation() == null })
    }

    @Test
    fun blacklistCheckAnswersFromItsCacheUntilMarkedChanged() {
        me = Harness.signIn(1, "阿明")
        V2TIMCloud.client("30001")
        // Runs the checker for id 30001 and waits for the code its callback reports.
        fun code(): Int {
            var code: Int? = null
            BlacklistInteractionChecker.checkBothDirectionsBeforeSensitiveAction("30001") { c, _, _ -> code = c }
            Harness.waitUntil { code != null }
            return code!!
        }
        assertEquals(0, code())
        im<List<V2TIMFriendOperationResult>> { V2TIMManager.getFriendshipManager().addToBlackList(listOf("30001"), it) }
        // Still 0 after blocking, because the checker answers from its cache.
        assertEquals(0, code())
        BlacklistInteractionChecker.markBlackListChanged()
        // After marking the cache changed, the check sees the block and reports 1.
        assertEquals(1, code())
        V2TIMManager.getInstance().logout(null)
        BlacklistInteractionChecker.markBlackListChanged()
        // Logged out, a fresh check reports -1.
        assertEquals(-1, code())
    }
}
