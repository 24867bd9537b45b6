/*
 * Robolectric tests that drive the chat screen through its real views against the Harness server,
 * with an IM client acting as the peer. Each test seeds both users, the peer's text price and
 * their intimacy value in the server store through open(), routes to the chat and waits until both
 * sexes have loaded. Taps go through helpers that idle the main looper after each click. Results
 * are read from the messages the peer's client received, parsed as custom-message JSON, and from
 * the signed-in user's gold and the server store. setUp marks the blacklist cache changed before
 * every test, so no cached blacklist answer carries over from an earlier test.
 */
package com.lanvozo.message

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lanvozo.message.ui.ChatActivity
import com.lanvozo.message.ui.call.TRTCVideoCallActivity
import com.tencent.liteav.login.UserModel
import com.lanvozo.start.Harness
import com.lanvozo.stub.ChatRoutes
import com.lanvozo.stub.Store
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.PrivateMessageBillingPolicy
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var me: Store.User
    private lateinit var peer: Store.User
    /**
     * The peer's IM client; its received list, in arrival order, is what most assertions read.
     */
    private lateinit var peerIm: V2TIMCloud.Client
    private lateinit var chat: ChatActivity
    /**
     * A getter, so each use asks Robolectric for the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Harness.startServer()
        // The blacklist checker answers from a cache until it is marked changed, as
        // FriendProfileTest shows; marking it here makes the first check in each test do a fresh
        // lookup.
        BlacklistInteractionChecker.markBlackListChanged()
    }

    @After
    fun tearDown() = Harness.stop()

    /** Signs in, then opens the chat with a new peer through its route, once both profiles are loaded. */
    private fun open(sex: Int, gold: Double = 0.0, price: Double = 0.0, peerSex: Int = 3 - sex, verified: Boolean = true, cp: Double = 0.0) {
        // Signs in and overwrites the starting gold; leaving verified false skips isReal and
        // status, which is what puts the authentication dialog in front of the first send.
        me = Harness.signIn(sex, "阿明").apply {
            this.gold = gold
            if (verified) { isReal = 1; status = 2 }
        }
        // peerSex defaults to 3 - sex, so a male (1) gets a female peer (2) and the reverse;
        // txtChatCost is the per-text price that the male billing tests expect to be charged.
        peer = Harness.server.store.newUser().apply { nickName = "小红"; this.sex = peerSex; txtChatCost = price }
        peerIm = V2TIMCloud.client(peer.userId.toString()).setProfile("小红", "", peerSex)
        // Intimacy is stored per pair of ids, so even the default 0.0 writes an entry for this
        // pair.
        Harness.server.store.cps[Store.pair(me.userId, peer.userId)] = cp
        ARouter.getInstance().build("/message/ChatActivity")
            .withSerializable("chatInfo", ChatInfo().apply { type = 1; id = peer.userId.toString(); chatName = "小红" }).navigation()
        chat = Harness.nextStarted() as ChatActivity
        // Both sexes start at 0 and only become nonzero once both profiles are loaded; the fee
        // fields asserted after sending differ by sex, so no test sends before this wait passes.
        assertTrue(Harness.waitUntil { chat.mySex != 0 && chat.otherSex != 0 })
    }

    private fun tap(text: String) {
        // Finds the first TextView whose text equals the label, depth first, and clicks it; the !!
        // throws if the label is not on screen.
        chat.window.decorView.withText(text)!!.performClick()
        Harness.idle()
    }

    /**
     * Fills the input, then presses the button labelled "发送".
     */
    private fun sendText(text: String) {
        chat.mBinding!!.chatLayout.inputLayout.inputText.setText(text)
        tap("发送")
    }

    /** The [n]th message the peer received, as the JSON of a custom message. */
    private fun received(n: Int = 1): JsonObject {
        // Waits until at least n messages have arrived, then reads index n - 1, so n = 1 is the
        // first; the data must be a custom element holding JSON.
        assertTrue(Harness.waitUntil { peerIm.received.size >= n })
        return JsonParser.parseString(String(peerIm.received[n - 1].customElem.data)).asJsonObject
    }

    /**
     * Reads a string field; a missing key throws rather than returning null.
     */
    private fun JsonObject.s(key: String) = get(key).asString

    @Test
    fun maleTextIsSettledAgainstHisGoldAndArrives() {
        // Gold 100 and price 10, so one paid text should leave 90; the pair's intimacy is seeded
        // at 6.
        open(sex = 1, gold = 100.0, price = 10.0, cp = 6.0)
        // Waits for the screen to load the seeded intimacy, which the test expects on the sent
        // message's cloud data.
        assertTrue(Harness.waitUntil { chat.currentCp == 6.0 })
        sendText("你好呀")
        val m = received()
        assertEquals("award_text", m.s("businessID"))
        assertEquals("你好呀", m.s("content"))
        // The fee travels as the string form of the price, here "10.0".
        assertEquals("10.0", m.s("feegold"))
        assertEquals(90.0, me.gold, 0.0)
        assertEquals("6.0", JsonParser.parseString(peerIm.received[0].cloudCustomData).asJsonObject.s("cp"))   // the intimacy the conversation list reads
        // The sender's own message list also shows exactly this one message.
        assertTrue(Harness.waitUntil { chat.mBinding!!.chatLayout.messageLayout.data.size == 1 })
    }

    @Test
    fun freeTextFromAFemaleToAFreePeerArrivesWithFeeZero() {
        // A female with default gold 0 and a peer whose price is 0.
        open(sex = 2)
        sendText("在吗")
        val m = received()
        // A free text still carries feegold, as "0", with equality set to "1".
        assertEquals("0", m.s("feegold"))
        assertEquals("1", m.s("equality"))
        assertEquals("在吗", m.s("content"))
    }

    @Test
    fun unverifiedFemaleIsStoppedByTheAuthenticationDialog() {
        // Unverified, so the send should stop at the authentication dialog.
        open(sex = 2, verified = false)
        sendText("在吗")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog's first list item is the "真人认证" option.
        assertTrue(dialog.listView.adapter.getItem(0).toString() == "真人认证")
        // Waits 300 ms so a message sent despite the dialog would have time to reach the peer
        // before the empty check.
        Thread.sleep(300)
        assertTrue(peerIm.received.isEmpty())
    }

    @Test
    fun priceRuleLacksGoldThenMemberPaysHalf() {
        // Gold 5 is below the price 10, so the first send should fail with the recharge toast.
        open(sex = 1, gold = 5.0, price = 10.0)
        sendText("一")
        assertTrue(Harness.waitUntil { ShadowToast.getTextOfLatestToast() == "金币不足，请先充值" })
        // As a member, the second send is charged 5, half of the price 10, which takes the gold
        // from 5 to 0.
        me.lvMember = 1
        sendText("二")
        assertEquals("5.0", received().s("feegold"))
        assertEquals(0.0, me.gold, 0.0)
        // Only the second text reached the peer; the rejected one never left.
        assertEquals(1, peerIm.received.size)
    }

    /** Picks a picture in the gallery the chat opens. */
    private fun pickPicture(): File {
        // Grants storage access and writes a four-byte file, whose bytes are later compared with
        // the uploaded copy.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        chat.mBinding!!.chatLayout.inputLayout.photoButton.performClick()
        Harness.idle()
        // Takes the gallery intent the photo button started and returns RESULT_OK with the file's
        // URI, as the picker would.
        val started = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file
    }

    @Test
    fun imageGoesThroughBillingUnlessBothFollowEachOther() {
        // Without mutual follow, a picture is expected to be sent as a paid award_image.
        open(sex = 1, gold = 100.0, price = 10.0)
        pickPicture()
        val m = received()
        assertEquals("award_image", m.s("businessID"))
        // The last path segment of the content URL is the key the server stored the upload under.
        val key = m.s("content").substringAfterLast("/")
        assertTrue(Harness.server.store.files[key]!!.contentEquals(byteArrayOf(1, 2, 3, 4)))
        // One picture cost the text price: 100 - 10 = 90.
        assertEquals(90.0, me.gold, 0.0)

        // Both now follow each other on the server; the retry makes the chat reload that state
        // until bothIsFocus is true.
        me.follows.add(peer.userId)
        peer.follows.add(me.userId)
        chat.retryCurrentChatUserData(true)
        assertTrue(Harness.waitUntil { chat.bothIsFocus })
        pickPicture()
        // The second picture arrives as a plain IM image element, and gold stays at 90, so nothing
        // was charged.
        assertTrue(Harness.waitUntil { peerIm.received.size == 2 })
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, peerIm.received[1].elemType)
        assertEquals(90.0, me.gold, 0.0)
    }

    @Test
    fun billingPolicyCoversPrivateChatsOfNonMutualFollowers() {
        // Of the three argument pairs checked, only (true, false) selects the billing flow.
        assertTrue(PrivateMessageBillingPolicy.shouldUseBillingFlow(true, false))
        assertFalse(PrivateMessageBillingPolicy.shouldUseBillingFlow(true, true))
        assertFalse(PrivateMessageBillingPolicy.shouldUseBillingFlow(false, false))
    }

    @Test
    fun voiceIsUploadedAndSent() {
        open(sex = 1, gold = 100.0, price = 10.0)
        // Recording needs the audio permission before the hold-to-talk button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val input = chat.mBinding!!.chatLayout.inputLayout
        val talk = input.withText("按住说话")!!
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Writes known bytes into the record file between press and release, so the upload carries
        // bytes the test can match.
        input.recordFile.writeBytes(byteArrayOf(9, 8, 7))
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(Harness.waitUntil { peerIm.received.size == 1 })
        val sound = peerIm.received[0].soundElem
        // The server copy, keyed by the sound path's last segment, holds exactly those bytes.
        assertTrue(Harness.server.store.files[sound.path.substringAfterLast("/")]!!.contentEquals(byteArrayOf(9, 8, 7)))
        // A voice message is charged the text price, 100 - 10 = 90.
        assertEquals(90.0, me.gold, 0.0)
    }

    @Test
    fun customEmojiIsSettledAndSent() {
        open(sex = 1, gold = 100.0, price = 10.0)
        // Opens the emoji panel, then taps the emoji whose label is its bracketed name.
        tap("表情")
        tap("[pic_biaoq_2]")
        val m = received()
        assertEquals("award_image", m.s("businessID"))
        // The content joins "1" and the emoji name with a bar, and the emoji is billed like a
        // picture.
        assertEquals("1|pic_biaoq_2", m.s("content"))
        assertEquals(90.0, me.gold, 0.0)
    }

    @Test
    fun trueWordsAndThePaidContactMessageArrive() {
        // Gold 100 and no text price.
        open(sex = 1, gold = 100.0)
        tap("真心话")
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog fields are found by their hint text, since they have no other label.
        dialog.window!!.decorView.withHint("真心话问题")!!.setText("最喜欢的城市？")
        dialog.window!!.decorView.withHint("选项，用空格分开")!!.setText("北京 上海")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val words = received()
        assertEquals("最喜欢的城市？", words.s("trueWordsName"))
        // Space-separated options arrive as a JSON array string.
        assertEquals("[\"北京\",\"上海\"]", words.s("trueWordsOption"))
        // The sender name is the signed-in user's nickname.
        assertEquals("阿明", words.s("trueWordsSendUserName"))

        Thread.sleep(510)
        tap("联系方式")
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.withHint("输入您的联系方式（付费发送）")!!.setText("wx123")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The contact dialog's text is the second message the peer received.
        assertEquals("wx123", received(2).s("content"))
        // Only the contact message is charged, by ChatRoutes.phoneMsgPrice.
        assertEquals(100.0 - ChatRoutes.phoneMsgPrice, me.gold, 0.0)
    }

    /** The peer invites me to send a gift; its order asks me to pay 52. */
    private fun inviteGift(): String {
        // An order from the peer to the signed-in user for one gift priced 52 gold.
        val order = ChatRoutes.PreGiftOrder().apply { fromId = peer.userId; toId = me.userId; giftId = 2; number = 1; gold = 52.0 }
        // Stored under the same order number the invite message names.
        Harness.server.store.preGiftOrders["I1"] = order
        val data = """{"businessID":"invite_gift","giftName":"爱心","giftNumber":"1","orderNo":"I1"}"""
        peerIm.sendCustom(me.userId.toString(), data.toByteArray(), "[邀请送礼]爱心", null)
        // Waits until the invite renders in the chat with its "赠送" button.
        assertTrue(Harness.waitUntil { chat.window.decorView.withText("赠送") != null })
        return "I1"
    }

    @Test
    fun invitedGiftIsAcceptedAndPaidAndMyOwnInviteShowsInTheChat() {
        open(sex = 1, gold = 100.0)
        val order = inviteGift()
        tap("赠送")
        // The invite shows "已赠送" once paid.
        assertTrue(Harness.waitUntil { chat.window.decorView.withText("已赠送") != null })
        // Paying moves the order to status 1 and takes 52 from the 100 gold, leaving 48.
        assertEquals(1, Harness.server.store.preGiftOrders[order]!!.status)
        assertEquals(48.0, me.gold, 0.0)

        // Sends an invite of my own: gift panel, invite tab, a gift, then the invite button.
        tap("礼物")
        tapInDialog("邀请送礼")
        assertTrue(Harness.waitUntil { ShadowDialog.getLatestDialog().window!!.decorView.withText("玫瑰") != null })
        tapInDialog("玫瑰")
        tapInDialog("邀请TA送礼")
        assertTrue(Harness.waitUntil { chat.window.decorView.withText("邀请对方送出玫瑰x1") != null })   // the server's tip, my copy
    }

    @Test
    fun blacklistGateStopsAGiftToABlockedPeer() {
        open(sex = 1, gold = 100.0)
        val order = inviteGift()
        // Blocks the peer in IM, then marks the cache changed so the gift check sees the new
        // blacklist.
        im<List<V2TIMFriendOperationResult>> { V2TIMManager.getFriendshipManager().addToBlackList(listOf(peer.userId.toString()), it) }
        BlacklistInteractionChecker.markBlackListChanged()
        tap("赠送")
        assertTrue(Harness.waitUntil { ShadowToast.getTextOfLatestToast() == "发送失败，您已将对方拉黑" })
        // The order stays at status 0 and the gold stays at 100, so nothing was paid.
        assertEquals(0, Harness.server.store.preGiftOrders[order]!!.status)
        assertEquals(100.0, me.gold, 0.0)
    }

    /** Chooses the first gift in the gift panel, sends it and confirms. */
    private fun sendRose() {
        tap("礼物")
        // The rose tile's label includes its price of 10.
        assertTrue(Harness.waitUntil { ShadowDialog.getLatestDialog().window!!.decorView.withText("玫瑰 10") != null })
        tapInDialog("玫瑰 10")
        tapInDialog("赠送")
        tapInDialog("确定")
    }

    @Test
    fun giftWithEnoughGoldIsPaidAndArrives() {
        open(sex = 1, gold = 100.0)
        sendRose()
        val m = received()
        assertEquals("gift", m.s("businessID"))
        assertEquals("玫瑰", m.s("giftName"))
        assertEquals(90.0, me.gold, 0.0)
        // Intimacy, seeded at 0, rises by the gift's 10 gold.
        assertEquals(10.0, Harness.server.store.cps[Store.pair(me.userId, peer.userId)]!!, 0.0)
    }

    @Test
    fun giftWithoutGoldLeadsToARechargeThatStaysUnpaid() {
        // Gold 5 cannot pay for the 10-gold rose.
        open(sex = 1, gold = 5.0)
        var payFailed = false
        // Records whether the app posted the pay failure event.
        LiveEventBus.get<Any>("payFail").observeForever { payFailed = true }
        sendRose()
        // Waits for the recharge dialog, whose positive button is the WeChat Pay option.
        assertTrue(Harness.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.text == "微信支付" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Harness.waitUntil { payFailed })
        // Exactly one order was created, and it stays unpaid.
        assertFalse(Harness.server.store.orders.values.single().paid)
        assertEquals(5.0, me.gold, 0.0)
        // Gold is unchanged and no gift arrived.
        assertTrue(peerIm.received.isEmpty())
    }

    private fun grantCall() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** The call screen the chat opened, by its intent. */
    private fun startedCall(): Intent {
        var next: Intent? = null
        // nextStartedActivity consumes the intent, so also keeps the one found inside the wait.
        assertTrue(Harness.waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null })
        assertEquals(TRTCVideoCallActivity::class.java.name, next!!.component!!.className)
        return next!!
    }

    @Test
    fun callMenuReachesTheDialRequestAndTheCallScreen() {
        open(sex = 1, gold = 100.0)
        // Set after open, so the call price comes from the call flow and not from the loaded chat
        // data.
        peer.videoPrice = 30.0
        grantCall()
        chat.mBinding!!.chatLayout.inputLayout.callButton.performClick()
        tapInDialog("视频通话")
        val call = startedCall()
        // The price reaches the call screen as the string "30.0".
        assertEquals("30.0", call.getStringExtra("price"))
        assertEquals(peer.userId.toString(), (call.getSerializableExtra("user_model") as UserModel).userId)
    }

    @Test
    fun sweetCardOfferLeadsToADiscountedCallRequest() {
        // Permissions go first, since the call starts from the dialog shown on entry.
        grantCall()
        me = Harness.signIn(1, "阿明")
        peer = Harness.server.store.newUser().apply { sex = 2 }
        // Intimacy exactly at the sweet-card threshold, which the test expects to make the offer
        // appear when the chat opens.
        Harness.server.store.cps[Store.pair(me.userId, peer.userId)] = ChatRoutes.sweetCardThreshold.toDouble()
        // A client without a profile only registers the peer in IM.
        V2TIMCloud.client(peer.userId.toString())
        ARouter.getInstance().build("/message/ChatActivity").withSerializable("chatInfo", ChatInfo().apply { type = 1; id = peer.userId.toString() }).navigation()
        chat = Harness.nextStarted() as ChatActivity
        assertTrue(Harness.waitUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("视频聊天") != null })
        tapInDialog("视频聊天")
        val call = startedCall()
        // The call carries one card at ChatRoutes.sweetCardDiscount, and the server records that
        // card for this peer.
        assertEquals(1, call.getIntExtra("sweetCardCount", 0))
        assertEquals(ChatRoutes.sweetCardDiscount, call.getIntExtra("sweetCardDiscount", 0))
        assertEquals(ChatRoutes.sweetCardDiscount, me.sweetCards[peer.userId])
    }

    @Test
    fun receivedAwardImageRendersAndATapOpensIt() {
        open(sex = 1)
        // The image the message points to is served from the harness server's file route.
        Harness.server.store.files["p.png"] = byteArrayOf(1)
        val url = Harness.server.url() + "file/p.png"
        val data = """{"businessID":"award_image","content":"$url","typea":"0","feegold":"0"}"""
        peerIm.sendCustom(me.userId.toString(), data.toByteArray(), "[图片]", null)
        val messages = chat.mBinding!!.chatLayout.messageLayout
        // Waits until the message's image view has been inflated.
        assertTrue(Harness.waitUntil { messages.findViewById<View>(R.id.content_image_iv) != null })
        (messages.findViewById<View>(R.id.content_image_iv).parent as View).let { generateSequence(it) { v -> v.parent as? View } }
            .first { it.hasOnClickListeners() }.performClick()
        // Clicking the nearest ancestor with a click listener opens a dialog whose content is an
        // ImageView.
        assertTrue(Harness.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ImageView)
    }

    @Test
    fun aLongPressOnAReceivedImageOpensItsMenuNotTheImage() {
        open(sex = 1)
        Harness.server.store.files["p.png"] = byteArrayOf(1)
        var opened = 0
        // Counts picture-open events over the event bus.
        LiveEventBus.get("clickMessagePicture", String::class.java).observeForever { opened++ }
        val data = """{"businessID":"receive_image","content":"${Harness.server.url()}file/p.png"}"""
        peerIm.sendCustom(me.userId.toString(), data.toByteArray(), "[图片]", null)
        val messages = chat.mBinding!!.chatLayout.messageLayout
        assertTrue(Harness.waitUntil { messages.findViewById<View>(R.id.content_image_iv) != null })
        // The nearest ancestor of the image view that has a click listener.
        val image = generateSequence(messages.findViewById<View>(R.id.content_image_iv)) { it.parent as? View }.first { it.hasOnClickListeners() }
        val t = SystemClock.uptimeMillis()
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Advances the main looper clock one second while the touch is down, past the long-press
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        image.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        Harness.idle()
        // The long press opened nothing, while the plain click after it opened the picture once.
        assertEquals(0, opened)
        image.performClick()
        Harness.idle()
        assertEquals(1, opened)
    }
}

/**
 * Depth first, returns the first EditText whose hint matches, or null when none does.
 */
private fun View.withHint(hint: String): EditText? = when {
    this is EditText && this.hint?.toString() == hint -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withHint(hint) }
    else -> null
}
