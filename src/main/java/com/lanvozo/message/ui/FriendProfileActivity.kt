/*
 * Shows the chat-settings screen for a one-to-one conversation with another user. It covers the
 * profile header, hometown, mute, pin, blacklist, per-user invisibility, remark, history clearing
 * and friend deletion. initData reads the "content" extra as a ChatInfo or a ContactItemBean to
 * set mUserId, which the IM SDK calls, view-model requests and routes below are keyed on. initData
 * also restores the three switches from the SDK, and their listeners in initListener act only on
 * user presses and put the switch back when the SDK reports failure. Observers registered in
 * initViewModel turn view-model LiveData into the hometown and invisibility texts.
 */
package com.lanvozo.message.ui

import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseActivity
import com.lanvozo.common.network.DataState
import com.lanvozo.common.support.Constants
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.PublicDialog
import com.lanvozo.message.R
import com.lanvozo.message.databinding.ActivityFriendProfileBinding
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessageManager
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean
import com.tencent.qcloud.tim.uikit.utils.BlacklistInteractionChecker
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 好友或陌生人详情
 */
// The chat screen opens it with extra "content" (a ChatInfo).
@Route(path = "/message/FriendProfileActivity")
class FriendProfileActivity : BaseActivity<ActivityFriendProfileBinding>() {
    /**
     * Peer user ID, empty until initData sets it; conversation IDs are built as "c2c_" plus this
     * value, so user 1001 maps to "c2c_1001".
     */
    var mUserId: String = ""
    /**
     * Per-user invisibility flag read from the online-state result: 0 means not hidden from this
     * user, and any other value means hidden; the toggle request sends the opposite.
     */
    private var isToItsHide = 0
    /**
     * Supplies the remark and nickname used as the chat name when tvAdd opens a chat; initData
     * replaces it, and the ChatInfo path fills only nickname, avatar and blacklist state.
     */
    private var contactItemBean: ContactItemBean = ContactItemBean()
    private val mViewModel: CommonViewModel by viewModel()
    /**
     * Set on a blacklist press and cleared when the SDK answers (except after a successful add,
     * where the activity finishes), so a second toggle is ignored while a request is pending.
     */
    var blacklistOperationInFlight = false

    override fun getLayoutId(): Int = R.layout.activity_friend_profile

    /**
     * The toolbar container is registered as the ImmersionBar title bar before init() applies the
     * settings; the back arrow only finishes the activity.
     */
    override fun init() {
        initImmersionBar()
        val mImmersionBar = ImmersionBar.with(this)
        mBinding?.toolbarLayout?.let {
            mImmersionBar.titleBar(it.clToolbar)
            it.toolbar.apply {
                setNavigationIcon(R.drawable.ic_arrow_black)
                setNavigationOnClickListener { finish() }
            }
            it.tvTitle.text = "聊天设置"
        }
        mImmersionBar.init()
    }

    override fun initView() {
        // Hands the activity to the layout's data binding, from which the views reach click(view).
        mBinding?.activity = this
    }

    override fun initListener() {
        mBinding?.apply {
            // Only a press reaches the SDK, so restoring the switch from getC2CReceiveMessageOpt
            // in initData sends nothing back. On error the switch returns to where it was.
            switchDisturb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) return@setOnCheckedChangeListener
                // Checked maps to receiving without notification; unchecked maps back to normal
                // receiving.
                val c2cReceiveMessageOpt = if (isChecked) {
                    V2TIMMessageManager.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE
                } else {
                    V2TIMMessageManager.V2TIM_RECEIVE_MESSAGE
                }

                V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(
                    arrayListOf(mUserId),
                    c2cReceiveMessageOpt,
                    object : V2TIMCallback {
                        override fun onSuccess() {
                            //设置消息免打扰成功
                        }

                        // Restores the switch to its state before the press, since the SDK did not
                        // apply the change.
                        override fun onError(code: Int, desc: String) {
                            //设置消息免打扰失败
                            buttonView.isChecked = !isChecked
                        }
                    }
                )
            }

            // Pin state is keyed by the conversation ID, not the user ID; on success the cached
            // conversation list is updated so it matches the server.
            switchTop.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) return@setOnCheckedChangeListener
                V2TIMManager.getConversationManager().pinConversation(
                    "c2c_$mUserId",
                    isChecked,
                    object : V2TIMCallback {
                        override fun onSuccess() {
                            updateCachedConversationTopState(isChecked)
                        }

                        override fun onError(code: Int, desc: String) {
                            buttonView.isChecked = !isChecked
                        }
                    }
                )
            }

            // The in-flight flag plus disabling the switch stop a second request from starting
            // before the first one answers.
            switchBlack.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed || blacklistOperationInFlight) return@setOnCheckedChangeListener
                blacklistOperationInFlight = true
                switchBlack.isEnabled = false

                if (isChecked) {
                    //添加到黑名单
                    V2TIMManager.getFriendshipManager().addToBlackList(
                        arrayListOf(mUserId),
                        object : V2TIMValueCallback<MutableList<V2TIMFriendOperationResult>> {
                            override fun onSuccess(results: MutableList<V2TIMFriendOperationResult>?) {
                                // Only the entry for this user counts; a missing entry or any
                                // non-zero result code is treated as a failure.
                                val result = results?.firstOrNull { it.userID == mUserId }
                                if (result?.resultCode == 0) {
                                    // On success the checker is flagged, a change event with true
                                    // is posted, a deleteFriend event is posted and the
                                    // conversation is deleted before the screen closes.
                                    BlacklistInteractionChecker.markBlackListChanged()
                                    LiveEventBus.get(
                                        "blacklist_interaction_change",
                                        BlacklistInteractionChecker.BlacklistChangeEvent::class.java
                                    ).post(
                                        BlacklistInteractionChecker.BlacklistChangeEvent(
                                            mUserId,
                                            true
                                        )
                                    )
                                    //解除好友关系
                                    LiveEventBus.get("deleteFriend", String::class.java)
                                        .post(mUserId)

                                    //删除会话
                                    val conversationId = "c2c_$mUserId"
                                    V2TIMManager.getConversationManager()
                                        .deleteConversation(conversationId, object : V2TIMCallback {
                                            override fun onSuccess() {
                                            }

                                            override fun onError(code: Int, desc: String) {
                                            }
                                        })
                                    // Closes without waiting for deleteConversation, whose outcome
                                    // is ignored; the switch stays disabled because the screen is
                                    // going away.
                                    finish()
                                } else {
                                    // Failure puts the switch back to unblocked, clears the guard
                                    // and re-enables it, then shows the SDK's resultInfo if it is
                                    // not blank, else a fallback message.
                                    switchBlack.isChecked = false
                                    blacklistOperationInFlight = false
                                    switchBlack.isEnabled = true
                                    showToast(result?.resultInfo?.takeIf { it.isNotBlank() } ?: "加入黑名单失败，请稍后重试")
                                }
                            }

                            // Transport-level failure follows the same rollback as a non-zero
                            // result code, preferring the SDK's description for the toast.
                            override fun onError(code: Int, desc: String) {
                                switchBlack.isChecked = false
                                blacklistOperationInFlight = false
                                switchBlack.isEnabled = true
                                showToast(desc.takeIf { it.isNotBlank() } ?: "加入黑名单失败，请稍后重试")
                            }
                        }
                    )
                } else {
                    //移除黑名单
                    V2TIMManager.getFriendshipManager().deleteFromBlackList(
                        arrayListOf(mUserId),
                        object : V2TIMValueCallback<MutableList<V2TIMFriendOperationResult>> {
                            override fun onSuccess(results: MutableList<V2TIMFriendOperationResult>?) {
                                val result = results?.firstOrNull { it.userID == mUserId }
                                // Same per-user result check as the add path, but success here
                                // keeps the screen open.
                                if (result?.resultCode == 0) {
                                    BlacklistInteractionChecker.markBlackListChanged()
                                    LiveEventBus.get(
                                        "blacklist_interaction_change",
                                        BlacklistInteractionChecker.BlacklistChangeEvent::class.java
                                    ).post(
                                        BlacklistInteractionChecker.BlacklistChangeEvent(
                                            mUserId,
                                            false
                                        )
                                    )
                                    // Unlike the add path, the screen stays, so the guard and the
                                    // switch must be released here.
                                    blacklistOperationInFlight = false
                                    switchBlack.isEnabled = true
                                } else {
                                    // Failure puts the switch back to blocked before re-enabling
                                    // it.
                                    switchBlack.isChecked = true
                                    blacklistOperationInFlight = false
                                    switchBlack.isEnabled = true
                                    showToast(result?.resultInfo?.takeIf { it.isNotBlank() } ?: "移出黑名单失败，请稍后重试")
                                }
                            }

                            override fun onError(code: Int, desc: String) {
                                switchBlack.isChecked = true
                                blacklistOperationInFlight = false
                                switchBlack.isEnabled = true
                                showToast(desc.takeIf { it.isNotBlank() } ?: "移出黑名单失败，请稍后重试")
                            }
                        }
                    )
                }
            }
        }
    }

    override fun initData() {
        mBinding?.apply {
            val data = intent.getSerializableExtra("content")
            contactItemBean = ContactItemBean()
            // The invisibility row and its divider are shown only when myInfo.sex is 2; otherwise
            // both are gone.
            tvInvisible.visibility = if (myInfo.sex == 2) View.VISIBLE else View.GONE
            line1.visibility = if (myInfo.sex == 2) View.VISIBLE else View.GONE
            if (data is ChatInfo) {
                mUserId = data.id
                // From a ChatInfo the block state is unknown, so the switch stays disabled until
                // the checker below answers.
                switchBlack.isEnabled = false
                // Sends an add-friend request with addType 1 each time the screen opens from a
                // ChatInfo; the result is only logged.
                addUserFriend()
                V2TIMManager.getInstance().getUsersInfo(
                    arrayListOf(mUserId),
                    object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                        override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>?) {
                            // The header is filled only when exactly one profile comes back;
                            // otherwise it keeps its layout defaults.
                            if (v2TIMUserFullInfos.isNullOrEmpty() || v2TIMUserFullInfos.size != 1) return
                            v2TIMUserFullInfos[0].let {
                                contactItemBean.nickname = it.nickName
                                contactItemBean.avatarurl = it.faceUrl
                                loadImage(
                                    mContext,
                                    ivHeader,
                                    it.faceUrl,
                                    R.drawable.ic_head_default
                                )
                                tvName.text = it.nickName
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                        }
                    }
                )

                // 1：已拉黑，0：未拉黑，其他：查询失败
                BlacklistInteractionChecker.checkSelfBlockedBeforeSensitiveAction(mUserId) { blockState, _, _ ->
                    runOnUiThread {
                        // The checker may answer after the screen has closed, so the views are not
                        // touched then.
                        if (isFinishing || isDestroyed) return@runOnUiThread

                        when (blockState) {
                            1 -> {
                                contactItemBean.isBlackList = true
                                switchBlack.isChecked = true
                                switchBlack.isEnabled = true
                            }

                            0 -> {
                                contactItemBean.isBlackList = false
                                switchBlack.isChecked = false
                                switchBlack.isEnabled = true
                            }

                            else -> {
                                switchBlack.isEnabled = false
                                showToast("获取黑名单状态失败，请返回重试")
                            }
                        }
                    }
                }
            } else if (data is ContactItemBean) {
                // A ContactItemBean is treated as a friend, and its own isBlackList value is
                // trusted, so the switch is enabled right away.
                contactItemBean = data
                mUserId = data.id
                contactItemBean.isFriend = true
                loadImage(mContext, ivHeader, data.avatarurl, R.drawable.ic_head_default)
                tvName.text = data.nickname
                tvRemark.text = data.remark
                switchBlack.isChecked = data.isBlackList
                switchBlack.isEnabled = true
            }

            // Both requests, and the invisibility and detail routes below, convert mUserId with
            // toInt(), so the ID must be a numeric string.
            mViewModel.requestGetUserDetail(mUserId.toInt())
            mViewModel.GetUserOnlineList(mUserId)
            loadConversationTopState()

            // Restoring the mute switch here is not a press, so the switch listener ignores it.
            V2TIMManager.getMessageManager()
                .getC2CReceiveMessageOpt(
                    arrayListOf(mUserId),
                    object : V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> {
                        override fun onSuccess(infoList: List<V2TIMReceiveMessageOptInfo>?) {
                            // Only the first entry is read; an empty or null list leaves the
                            // switch unchanged, while an SDK error turns it off.
                            if (infoList.isNullOrEmpty()) return
                            switchDisturb.isChecked =
                                infoList[0].c2CReceiveMessageOpt == V2TIMMessageManager.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE
                        }

                        override fun onError(code: Int, desc: String?) {
                            switchDisturb.isChecked = false
                        }
                    }
                )

            // Receives the remark typed on the edit-remark screen and sends it to the SDK; the
            // label changes only after the SDK confirms, and the observer is tied to this
            // activity's lifecycle.
            LiveEventBus.get("editFriendRemark", String::class.java).observe(this@FriendProfileActivity) {
                V2TIMManager.getFriendshipManager().setFriendInfo(V2TIMFriendInfo().apply {
                    userID = mUserId
                    friendRemark = it
                }, object : V2TIMCallback {
                    override fun onSuccess() {
                        // this@apply is the binding from mBinding?.apply, which the callback needs
                        // to reach tvRemark.
                        this@apply.tvRemark.text = it
                    }

                    override fun onError(code: Int, desc: String?) {
                        DemoLog.d("xxlfc", "code $code  desc:$desc")
                    }

                })
            }

            LiveEventBus.get<Any>("paySuccess").observe(this@FriendProfileActivity) {}
        }
    }

    /**
     * A null conversation counts as not pinned; on an SDK error the switch falls back to the
     * cached conversation list, and stays off if the ID is not cached.
     */
    private fun loadConversationTopState() {
        val conversationId = "c2c_$mUserId"
        V2TIMManager.getConversationManager().getConversation(
            conversationId,
            object : V2TIMValueCallback<V2TIMConversation> {
                override fun onSuccess(conversation: V2TIMConversation?) {
                    val isTop = conversation?.isPinned == true
                    mBinding?.switchTop?.isChecked = isTop
                    updateCachedConversationTopState(isTop)
                }

                override fun onError(code: Int, desc: String?) {
                    mBinding?.switchTop?.isChecked = Constants.conversationList
                        .firstOrNull { it.conversationId == conversationId }
                        ?.isTop == true
                }
            }
        )
    }

    /**
     * Does nothing when the conversation is not in the cached list.
     */
    fun updateCachedConversationTopState(isTop: Boolean) {
        Constants.conversationList
            .firstOrNull { it.conversationId == "c2c_$mUserId" }
            ?.isTop = isTop
    }

    /**
     * Only logs the outcome, converting the error code and description to readable text first.
     */
    private fun addUserFriend() {
        V2TIMFriendAddApplication(mUserId).run {
            addType = 1
            V2TIMManager.getFriendshipManager().addFriend(
                this,
                object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                    override fun onSuccess(result: V2TIMFriendOperationResult?) {
                        DemoLog.i("f_lfc", "addFriend success")
                    }

                    override fun onError(code: Int, desc: String?) {
                        DemoLog.e(
                            "f_lfc", "addFriend err code = " + code + ", desc = " +
                                    ErrorMessageConverter.convertIMError(code, desc)
                        )
                    }
                }
            )
        }
    }

    override fun initViewModel() {
        mBinding?.apply {
            val binding = this
            // The spinner follows the loading flag only when needLoading is set; otherwise it is
            // hidden.
            mViewModel.loadingLiveData.observe(this@FriendProfileActivity) {
                if (it.needLoading) {
                    showLoading(it.loading)
                } else {
                    showLoading(false)
                }
            }
            mViewModel.getOnlineStateResultData.observe(this@FriendProfileActivity) {
                when (it.dataState) {
                    DataState.STATE_SUCCESS -> {
                        (it.result ?: mutableListOf()).apply {
                            if (isNotEmpty()) {
                                // Only the first entry is used, and a null flag counts as "0"; the
                                // label offers the opposite action, so 0 shows the text for
                                // hiding.
                                isToItsHide = (first().isToItsHide ?: "0").toInt()
                                binding.tvInvisible.text = if (isToItsHide == 0) {
                                    "在线对其隐身"
                                } else {
                                    "取消对其隐身"
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }

            mViewModel.userDetailData.observe(this@FriendProfileActivity) {
                when (it.dataState) {
                    DataState.STATE_SUCCESS -> {
                        it.result?.apply {
                            // With area empty the text is the province name plus an optional city
                            // name; with area set it is the city name plus the area name, and it
                            // is empty if city is missing. For example, province "11" with no city
                            // or area gives "故乡:" plus the level-1 name for 11. All codes must be
                            // numeric strings.
                            binding.tvHomeTown.text = when {
                                area.isNullOrEmpty() -> {
                                    if (province.isNullOrEmpty()) {
                                        ""
                                    } else "故乡:" + Constants.getCityNameForCode(
                                        province.toInt(),
                                        1
                                    ) + (if (city.isNullOrEmpty()) "" else Constants.getCityNameForCode(
                                        city.toInt(),
                                        2
                                    ))
                                }

                                city.isNullOrEmpty() -> ""
                                else -> "故乡:${
                                    Constants.getCityNameForCode(
                                        city.toInt(),
                                        2
                                    )
                                }${Constants.getCityNameForCode(area.toInt(), 3)}"
                            }
                        }
                    }

                    else -> {}
                }
            }

            mViewModel.agreementData.observe(this@FriendProfileActivity) {
                when (it.dataState) {
                    DataState.STATE_SUCCESS -> {
                        it.result?.apply {
                            // Opens the shared web page screen with the agreement's content as the
                            // path and its title.
                            ARouter.getInstance().build("/common/WebViewContentActivity")
                                .withString("KEY_WEBVIEW_PATH", content)
                                .withString("KEY_WEBVIEW_TITLE", title)
                                .navigation()
                        }
                    }
                    else -> {}
                }
            }

            mViewModel.setVisibleToUserResultData.observe(this@FriendProfileActivity){
                when (it.dataState) {
                    DataState.STATE_SUCCESS -> {
                        it.result?.apply {
                            // After a successful change, an event is posted and the online list is
                            // fetched again, so isToItsHide and the label pick up the new state.
                            LiveEventBus.get<Any>("restUserVisible").post(null)
                            mViewModel.GetUserOnlineList(mUserId)
                            mViewModel.showToast("设置成功！")
                        }
                    }
                    else -> {}
                }
            }

        }
    }

    /**
     * Views are matched by identity against the bound views; a view not listed does nothing.
     */
    override fun click(view: View) {
        mBinding?.apply {
            when (view) {
                clFriendDetails -> ARouter.getInstance().build("/home/PersonalDetailsActivity")
                    .withInt("userId", mUserId.toInt())
                    .navigation()

                // Passes the current remark label; the edited value comes back through the
                // editFriendRemark event observed in initData.
                llRemark -> ARouter.getInstance().build("/message/EditFriendRemarkActivity")
                    .withString("result", tvRemark.text.toString())
                    .navigation()

                // Passes the displayed name and the peer ID to the report screen.
                tvReport -> ARouter.getInstance().build("/common/ReportActivity")
                    .withString("name", tvName.text.toString())
                    .withInt("type", 3)
                    .withString("detailsId", mUserId)
                    .navigation()

                tvInvisible -> {
                    // Without an ID, the dialog and the request are not started.
                    if (mUserId.isEmpty()) {
                        showToast("用户信息获取失败，请刷新会话列表后重新进入！")
                        return
                    }
                    val title = if (isToItsHide == 0) {
                        "在线对其隐身"
                    } else {
                        "取消在线对其隐身"
                    }
                    val message = if (isToItsHide == 0) {
                        "选择在线对其隐身后，对方无法查看你的在线状态，可在聊天设置内取消对其隐身。"
                    } else {
                        "取消在线对其隐身后，对方可以查看你的在线状态，可在聊天设置内再次设置对其隐身。"
                    }
                    PublicDialog(mContext) {
                        // The request is sent only when the dialog answers with 2.
                        if (it == 2) {
                            // Sends 1 when the flag is currently 0 and 0 otherwise; the label
                            // updates only after the result observer refetches the online state.
                            mViewModel.SetToItsHide(
                                myInfo.userId,
                                mUserId.toInt(),
                                if (isToItsHide == 0) {
                                    1
                                } else {
                                    0
                                }
                            )
                        }

                    }
                        .setTitle(title)
                        .setContent(message)
                        .show()
                }

                tvCleanRecord -> PublicDialog(mContext) {
                    if (it == 2) {
                        // History is cleared on the server side through the SDK; on success a
                        // cleanChatHistory event is posted, and errors are ignored.
                        V2TIMManager.getMessageManager().clearC2CHistoryMessage(
                            mUserId,
                            object : V2TIMCallback {
                                override fun onSuccess() {
                                    LiveEventBus.get<Any>("cleanChatHistory").post(null)
                                }

                                override fun onError(code: Int, desc: String?) {
                                }
                            }
                        )
                    }
                }.setTitle("清空后将不可恢复").show()

                tvDelete -> PublicDialog(mContext) {
                    if (it == 2) {
                        // Removes the friendship in both directions, then does the same
                        // deleteFriend event, conversation deletion and finish as a successful
                        // block.
                        V2TIMManager.getFriendshipManager().deleteFromFriendList(
                            arrayListOf(mUserId),
                            V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH,
                            object : V2TIMValueCallback<MutableList<V2TIMFriendOperationResult>> {
                                override fun onSuccess(results: MutableList<V2TIMFriendOperationResult>?) {
                                    //解除好友关系
                                    LiveEventBus.get("deleteFriend", String::class.java)
                                        .post(mUserId)

                                    //删除会话
                                    val conversationId = "c2c_$mUserId"
                                    V2TIMManager.getConversationManager()
                                        .deleteConversation(conversationId, object : V2TIMCallback {
                                            override fun onSuccess() {
                                            }

                                            override fun onError(code: Int, desc: String?) {
                                            }
                                        })
                                    finish()
                                }

                                override fun onError(code: Int, desc: String?) {
                                }
                            }
                        )
                    }
                }.setTitle("确定删除该好友?").show()

                // The chat name prefers the remark, then the nickname, then the raw ID; for
                // example, an empty remark with nickname "Lee" gives "Lee".
                tvAdd -> {
                    //创建 ChatInfo
                    val chatInfo = ChatInfo()
                    chatInfo.type = V2TIMConversation.V2TIM_C2C
                    chatInfo.id = mUserId
                    var chatName = mUserId
                    if (!TextUtils.isEmpty(contactItemBean.remark)) {
                        chatName = contactItemBean.remark
                    } else if (!TextUtils.isEmpty(contactItemBean.nickname)) {
                        chatName = contactItemBean.nickname
                    }
                    chatInfo.chatName = chatName
                    ARouter.getInstance().build("/message/ChatActivity")
                        .withSerializable("chatInfo", chatInfo)
                        .navigation()
                    // The settings screen closes once the chat screen is launched.
                    finish()
                }
            }
        }
    }
}
