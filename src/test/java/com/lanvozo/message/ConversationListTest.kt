/*
 * Tests the conversation list fragment, hosted in a plain activity, fed by IM clients that send
 * messages to the signed-in user. Each test has those clients write, opens the list and polls the
 * adapter's data order through ids() until it matches. Pins, deletions and clearing of history are
 * checked against the IM managers through im(). setUp clears Constants.conversationList, which the
 * list writes and which otherwise carries over between tests.
 */
package com.lanvozo.message

import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.message.ui.adapter.ConversationHeadAdapter
import com.lanvozo.start.Harness
import com.lanvozo.stub.Store
import androidx.recyclerview.widget.RecyclerView
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationListTest {
    private lateinit var me: Store.User
    private val meId get() = me.userId.toString()

    @Before
    fun setUp() {
        Harness.startServer()
        // Cleared before signing in, so a list left by an earlier test cannot satisfy a wait.
        Constants.conversationList.clear()
        me = Harness.signIn(1, "阿明")
    }

    @After
    fun tearDown() = Harness.stop()

    @Test
    fun conversationsShowNewestFirstWithOfficialOnTop() {
        // Id 101 wrote first, yet the test expects it first and marked top.
        V2TIMCloud.client("101").sendText(meId, "欢迎")
        V2TIMCloud.client("30001").setProfile("小红", "", 2).sendText(meId, "你好")
        V2TIMCloud.client("30002").setProfile("小兰", "", 2).sendText(meId, "在吗")
        val f = hostConversations()
        assertTrue(Harness.waitUntil { f.ids() == listOf("101", "30002", "30001") && f.mAdapter.data[0].isTop })
        // The row under it is the newest peer, shown by its profile nickname.
        assertEquals("小兰", f.mAdapter.data[1].title)
    }

    @Test
    fun newMessageMovesItsConversationUpAndRaisesUnread() {
        V2TIMCloud.client("30001").sendText(meId, "一")
        V2TIMCloud.client("30002").sendText(meId, "二")
        val f = hostConversations()
        assertTrue(Harness.waitUntil { f.ids() == listOf("30002", "30001") })
        Thread.sleep(1100)
        V2TIMCloud.client("30001").sendText(meId, "三")
        // The peer that wrote again moves to first, with unread 2, counting its first and third
        // messages.
        assertTrue(Harness.waitUntil { f.ids() == listOf("30001", "30002") && f.mAdapter.data[0].unRead == 2 })
        assertEquals("三", f.mAdapter.data[0].lastMessage.extra)
    }

    @Test
    fun longPressMenuPinsDeletesClearsUnreadAndTheList() {
        listOf("30001", "30002", "30003").forEach { V2TIMCloud.client(it).sendText(meId, "hi") }
        val f = hostConversations()
        assertTrue(Harness.waitUntil { f.ids() == listOf("30003", "30002", "30001") })
        // Row 2 is the oldest conversation; pinning it moves it to the top.
        f.row(2).performLongClick()
        tapInDialog("置顶消息")
        assertTrue(Harness.waitUntil { f.ids() == listOf("30001", "30003", "30002") && f.mAdapter.data[0].isTop })
        // Row 1 is now the newest unpinned one, which is deleted.
        f.row(1).performLongClick()
        tapInDialog("删除本条消息")
        assertTrue(Harness.waitUntil { f.ids() == listOf("30001", "30002") })
        f.row(0).performLongClick()
        tapInDialog("清除全部未读")
        tapInDialog("确定")
        assertTrue(Harness.waitUntil { f.mAdapter.data.all { it.unRead == 0 } })
        f.row(0).performLongClick()
        tapInDialog("清空聊天列表")
        tapInDialog("确定")
        assertTrue(Harness.waitUntil { f.ids().isEmpty() })
    }

    @Test
    fun aClosedListNoLongerFollowsConversations() {
        V2TIMCloud.client("30001").sendText(meId, "一")
        val f = hostConversations()
        assertTrue(Harness.waitUntil { f.ids() == listOf("30001") })
        // Removes the fragment before a new message arrives; waiting 300 ms and idling gives that
        // message time to be delivered.
        f.parentFragmentManager.beginTransaction().remove(f).commitNow()
        V2TIMCloud.client("30002").sendText(meId, "二")
        Thread.sleep(300)
        Harness.idle()
        assertEquals(listOf("30001"), f.ids())
    }

    @Test
    fun headerTilesShowTheCounts() {
        // Counts are set on the server user before the list loads its header.
        me.messageCount = 3
        me.interactMsgCount = 12
        val f = hostConversations()
        val head = f.mAdapter.headerLayout!!.findViewById<RecyclerView>(R.id.recyclerViewHead).adapter as ConversationHeadAdapter
        // Header tiles keep their order: notifications, then interactions.
        assertTrue(Harness.waitUntil { head.data.map { it.count } == listOf(3, 12) })
        assertEquals(listOf("消息通知", "互动消息"), head.data.map { it.title })
    }

    @Test
    fun pinnedStayAboveNewerAndOfficialMovesToTopWhenItWrites() {
        V2TIMCloud.client("30001").sendText(meId, "a")
        V2TIMCloud.client("30002").sendText(meId, "b")
        // Pinned in IM before the list opens, so it sits above the newer conversation.
        im<Any> { V2TIMManager.getConversationManager().pinConversation("c2c_30001", true, callback(it)) }
        val f = hostConversations()
        assertTrue(Harness.waitUntil { f.ids() == listOf("30001", "30002") })
        assertTrue(Harness.waitUntil { Constants.conversationList.map { it.id } == listOf("30001", "30002") })
        // When 101 writes, it goes above the pinned row and is itself pinned in IM.
        V2TIMCloud.client("101").sendText(meId, "公告")
        assertTrue(Harness.waitUntil { f.ids() == listOf("101", "30001", "30002") })
        assertTrue(Harness.waitUntil { im<V2TIMConversation> { V2TIMManager.getConversationManager().getConversation("c2c_101", it) }!!.isPinned })
    }

    @Test
    fun firstEntryOfTheDayClearsLowIntimacyChatsOnly() {
        // Each message carries its intimacy in cloudCustomData, as the chat sends it.
        fun send(from: String, cp: String) = V2TIMCloud.client(from).send(meId,
            V2TIMManager.getMessageManager().createTextMessage("x").apply { cloudCustomData = "{\"cp\":\"$cp\"}" })
        // Removing the stored last refresh time makes this the first entry of the day.
        SpUtils.remove("LAST_REFRESH_CONVERSATION_FG_TIME")
        send("30001", "3")
        send("30002", "8")
        val f = hostConversations()
        // The conversation at intimacy 3 stays listed but loses its history, while the one at 8
        // keeps its one message.
        assertTrue(Harness.waitUntil { f.mAdapter.data.size == 2 && f.mAdapter.data.first { it.id == "30001" }.lastMessage == null })
        val kept = im<List<V2TIMMessage>> { V2TIMManager.getMessageManager().getC2CHistoryMessageList("30002", 10, null, it) }
        assertEquals(1, kept!!.size)
        // A new low-intimacy message after entry is kept: after several idles its history still
        // holds one message.
        send("30001", "3")
        assertTrue(Harness.waitUntil { f.mAdapter.data.first { it.id == "30001" }.lastMessage != null })
        repeat(5) { Thread.sleep(50); Harness.idle() }
        assertEquals(1, im<List<V2TIMMessage>> { V2TIMManager.getMessageManager().getC2CHistoryMessageList("30001", 10, null, it) }!!.size)
    }
}

/**
 * Adapts a value callback to a plain callback, passing Unit on success, so im<Any> can wait on
 * calls that return no value.
 */
fun callback(cb: com.tencent.imsdk.v2.V2TIMValueCallback<Any>) = object : com.tencent.imsdk.v2.V2TIMCallback {
    override fun onSuccess() = cb.onSuccess(Unit)
    override fun onError(code: Int, desc: String?) = cb.onError(code, desc)
}
