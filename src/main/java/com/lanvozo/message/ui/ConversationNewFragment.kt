package com.lanvozo.message.ui

import android.util.Log
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.bean.ChatJsonBean
import com.lanvozo.common.bean.ConversationMessageHeadBean
import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.common.bean.LoadingInfo
import com.lanvozo.common.bean.UserOnlineStateInfoBean
import com.lanvozo.common.network.DataState
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.ActivityPageManager
import com.lanvozo.common.utils.DateFormatUtil
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.widget.dialog.PublicDialog
import com.lanvozo.message.R
import com.lanvozo.message.bean.MessageCountBean
import com.lanvozo.message.databinding.FragmentConversationBinding
import com.lanvozo.message.ui.adapter.ConversationAdapter
import com.lanvozo.message.ui.adapter.ConversationHeadAdapter
import com.lanvozo.message.ui.dialog.ConversationMenuDialog
import com.lanvozo.message.viewModel.MessageViewModel
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.utils.LgU
import java.text.SimpleDateFormat
import java.util.ConcurrentModificationException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConversationNewFragment : BaseFragment<FragmentConversationBinding>() {

    //是否清除历史标记。true：是   false：否
    var clearHisTag = false
    private var havaTop = false
    private var messageCountBean: MessageCountBean? = null

    private var topIndex = -1 //置顶位置索引，-1为未获取
    private var itemIndex = -1 //位置索引，-1为未获取

    private val mViewModel: MessageViewModel by viewModel()

    private val mCommonViewModel: CommonViewModel by viewModel()
    private val mHeadAdapter: ConversationHeadAdapter by lazy {
        ConversationHeadAdapter()
    }
    internal val mAdapter: ConversationAdapter by lazy {
        ConversationAdapter()
    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_conversation
    }

    var unreadCount = 0

    private val readReceiptListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>?) {
            updateConversationReadStatus(receiptList)
        }
    }


    override fun init() {

    }

    private fun updateConversationReadStatus(receiptList: List<V2TIMMessageReceipt>?) {
        if (receiptList.isNullOrEmpty()) return

        val readMaxTsMap = mutableMapOf<String, Long>()
        receiptList.forEach { receipt ->
            val userID = receipt.userID ?: return@forEach
            if (userID.isNullOrEmpty()) return@forEach
            val current = readMaxTsMap[userID] ?: Long.MIN_VALUE
            if (receipt.timestamp > current) {
                readMaxTsMap[userID] = receipt.timestamp
            }
        }

        mBinding?.recyclerView?.post {
            val list = mAdapter.data
            readMaxTsMap.forEach { (userId, readTs) ->
                val itemPosition = list.indexOfFirst { !it.isGroup && it.id == userId }
                if (itemPosition < 0) return@forEach
                val msg = list[itemPosition].lastMessage ?: return@forEach
                if (!msg.isSelf) return@forEach
                val isPeerRead = msg.msgTime <= readTs
                if (msg.isPeerRead != isPeerRead) {
                    msg.isPeerRead = isPeerRead
                    // 列表带一个头部，适配器位置需要偏移 1
                    mAdapter.notifyItemChanged(itemPosition + 1, "peer_read")
                }
            }
        }
    }

    override fun initView() {
        initEnterTime()
        mBinding?.apply {
            (recyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
            mAdapter.setHasStableIds(true)
            recyclerView.adapter = mAdapter

            val view = LayoutInflater.from(requireContext()).inflate(R.layout.head_conversation, recyclerView, false)
            val recyclerViewHead: RecyclerView = view.findViewById(R.id.recyclerViewHead)
            recyclerViewHead.adapter = mHeadAdapter
            headList.clear()
            headList.add(ConversationMessageHeadBean(1, "消息通知", 0))
            headList.add(ConversationMessageHeadBean(2, "互动消息", 0))
            mHeadAdapter.apply {
                setList(headList)
                addChildClickViewIds(R.id.llItem)
                setOnItemChildClickListener { _, view, position ->
                    view.determineTriggerSingleClick {
                        val item = getItem(position)
                        when (view.id) {
                            R.id.llItem -> {
                                when (item.type) {
                                    1 -> {
                                        ARouter.getInstance().build("/message/MessageActivity").navigation()
                                    }

                                    2 -> {
                                        if (messageCountBean!=null) {
                                            ARouter.getInstance().build("/message/InteractiveMessageActivity")
                                                .withSerializable("result", messageCountBean).navigation()
                                        }else{
                                            ARouter.getInstance().build("/message/InteractiveMessageActivity").navigation()
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
            mAdapter.addHeaderView(view)
            mAdapter.apply {
                addChildClickViewIds(R.id.item_left)
                addChildLongClickViewIds(R.id.item_left)
                setOnItemChildClickListener { _, view, position ->
                    view.determineTriggerSingleClick {
                        val item = getItem(position)
                        when (view.id) {
                            R.id.item_left -> {
                                val info = ChatInfo()
                                info.type = if (item.isGroup) V2TIMConversation.V2TIM_GROUP else V2TIMConversation.V2TIM_C2C
                                info.groupType = if (item.isGroup) item.groupType else ""
                                info.id = item.id
                                info.chatName = item.title
                                info.draft = item.draft
                                ARouter.getInstance().build("/message/ChatActivity").withSerializable("chatInfo", info).navigation()
                            }
                        }
                    }
                }
                setOnItemLongClickListener { _, view, position ->
                    val item = getItem(position)

                    when (view.id) {
                        R.id.item_left -> {
                            if (item.id != "101") {
                                val beans = arrayOf<DialogMenuBean>(
                                    DialogMenuBean(if (item.isTop) "取消置顶" else "置顶消息", 0),
                                    DialogMenuBean("删除本条消息", 1),
                                    DialogMenuBean("清空聊天列表", 2),
                                    DialogMenuBean("清除全部未读", 3),
                                )
                                val list = arrayListOf<DialogMenuBean>()
                                list.addAll(beans)
                                ConversationMenuDialog(mContext, item, list, menuCallback(item, this@ConversationNewFragment, position)).show()
                            }
                        }
                    }
                    true
                }
            }
        }
    }

    /**
     * 判断时间识别是否需要清空消息
     */
    private fun initEnterTime() {

        val enterTime = SpUtils.getLong("LAST_REFRESH_CONVERSATION_FG_TIME", 0L)
        //null值，初始化执行为true，获取当前最新时间为标准
        if (!DateFormatUtil.isSameData(enterTime.toString(), System.currentTimeMillis().toString())) {
            clearHisTag = true
            SpUtils.put("LAST_REFRESH_CONVERSATION_FG_TIME", System.currentTimeMillis())
        }
    }

    private val IMConverSationPageSize = 50//IM会话页数

    override fun initListener() {
        mBinding?.apply {
            smartRefreshLayout.setEnableRefresh(false)
            refreshMsgList()
            smartRefreshLayout.setOnLoadMoreListener {
                if (nextSeq > 0) {
                    loadConversation(nextSeq)
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
            setConversationListener()
            V2TIMManager.getMessageManager().addAdvancedMsgListener(readReceiptListener)
        }
    }


    var nextSeq: Long = 0
    var isFinished = false

    internal fun refreshMsgList() {
        nextSeq = 0
        loadConversation(nextSeq)
    }

    override fun initData() {
        LiveEventBus.get("cleanMessage", Int::class.java).observe(this, Observer {
            when (it) {
                1 -> delMessageList()
                else -> cleanMessageUnread()
            }
        })
        LiveEventBus.get("RereshMessage_list", Int::class.java).observe(this, Observer {
            refreshMsgList()
        })
        /**统计会话数据的最新数目 */
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(totalUnreadCallback())
    }

    private fun onRefreshConversation(v2TIMConversationList: List<V2TIMConversation>) {
        val infoList = mutableListOf<ConversationInfo>()
        for (item in v2TIMConversationList) {
            val info = ConversationManagerKit.getInstance().TIMConversation2ConversationInfo(item)
            if ("AVChatRoom" == item.groupType) continue
            infoList.add(info)
        }
        if (infoList.size == 0) return
        val list = mAdapter.data
        val updateList = mutableListOf<ConversationInfo>()
        infoList.forEach { updateInfo ->
            for (i in list.indices) {
                val itemInfo = list[i]
                if (itemInfo.conversationId == updateInfo.conversationId && itemInfo.isGroup == updateInfo.isGroup) {
                    list.removeAt(i)
                    list.add(i, updateInfo)
                    updateList.add(updateInfo)
                    break
                }
            }
        }
        infoList.removeAll(updateList.toSet())
        if (infoList.isNotEmpty()) {
            list.addAll(infoList)
        }
        // 排序
        list.sort()
        //把官方会话移到前面
        try {
            var index = 0
            // Iterates a copy, as "101" is moved within list itself.
            for (info in list.toList()) {
                if (info.id == "101") {
                    list.removeAt(index)
                    list.add(0, info)
                }
                index++
            }
            DemoLog.d("xxlfc", "onRefreshConversation 刷新会话列表！")
        }catch(e:Exception){
            e.printStackTrace()
        }
                val listMsg = ArrayList<ConversationInfo>()
                listMsg.addAll(list)
                DealMsgList(listMsg)


        try {
            Constants.conversationList.clear()
            Constants.conversationList.addAll(listMsg)
        }catch (e: Exception){
            e.printStackTrace()
            Constants.conversationList = ArrayList<ConversationInfo>()
            Constants.conversationList.addAll(listMsg)
        }
        unreadCount = 0
        try {
            for (info in Constants.conversationList) {
                unreadCount += info.unRead
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        getUserOnLineStatte()
    }


    // The one listener this fragment has registered, removed before another is added and when the view goes.
    private var conversationListener: V2TIMConversationListener? = null

    private fun setConversationListener() {
        conversationListener?.let { V2TIMManager.getConversationManager().removeConversationListener(it) }
        V2TIMManager.getConversationManager().addConversationListener(object : V2TIMConversationListener() {
            override fun onNewConversation(conversationList: List<V2TIMConversation>) {
                onRefreshConversation(conversationList)
            }

            override fun onConversationChanged(conversationList: List<V2TIMConversation>) {
                //会话有变化调用此方法
                onRefreshConversation(conversationList)
            }

            override fun onConversationDeleted(conversationIDList: MutableList<String>) {
                //会话删除时调用此方法
                val conversationSet = conversationIDList.toSet()
                val data = mAdapter.data.filter { !conversationSet.contains(it.conversationId) }
                mAdapter.setList(data)
                Constants.conversationList.removeAll(deletedConversationFilter(conversationSet))

                var unreadCount = 0
                for (info in data) {
                    unreadCount += info.unRead
                }
                this@ConversationNewFragment.unreadCount=unreadCount
            }

            override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
                //消息未读总数变化回调
                ConversationManagerKit.getInstance().updateTotalUnreadMessageCount(
                    totalUnreadCount)
            }
        }.also { conversationListener = it })
    }

    /**
     * 会话列表处理
     */
    private suspend fun sortConversations(conversationList: List<ConversationInfo>): List<ConversationInfo> {

        val sortedConversations = mutableListOf<ConversationInfo>()
        val normalConversations = mutableListOf<ConversationInfo>()

        val isTopList = mutableListOf<ConversationInfo>()
        // 1. 先分出置顶和普通会话
        conversationList.forEach {
            if (it.isTop) {
                isTopList.add(it)
            } else {
                if (it.id != "101") {
                    normalConversations.add(it)
                } else {
                    normalConversations.add(0, it)
                }
            }
        }

        //处理置顶列表
        if (isTopList.size > 1) {
            isTopList.sort()
        }
        val pinnedOfficial = isTopList.filter { it.id == "101" }
        if (pinnedOfficial.isNotEmpty()) {
            val officialConversation = pinnedOfficial.firstOrNull()
            if (officialConversation != null) {
                isTopList.remove(officialConversation)
                isTopList.add(0, officialConversation)
            }
        } else {
            // 官方会话未置顶时自动置顶
            val unpinnedOfficial = normalConversations.filter { it.id == "101" }
            if (unpinnedOfficial.isNotEmpty()) {
                var conversationInfo: ConversationInfo? = null
                try {
                    conversationInfo = unpinnedOfficial[0]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                V2TIMManager.getConversationManager().pinConversation(conversationInfo?.conversationId, !(conversationInfo?.isTop!!), pinCallback(sortedConversations, conversationInfo))
            }
        }
        sortedConversations.addAll(isTopList)


        if (normalConversations.size > 1) {
            // 使用sortByDescending进行降序排序
            normalConversations.sortByDescending { it.lastMessageTime }
        }
        val list = normalConversations.distinctBy { it.conversationId }
        Log.d("normalConversations1", "listMsg:" + list)
        val lastMessageTimes = list.map {
            it.lastMessageTime.toString() + "\n"
        }
        Log.d("normalConversations2", "listMsg:" + lastMessageTimes)
        val titleTimes = mutableListOf<String>()
        for (info in list) {
            titleTimes.add(info.title + "  " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(info.lastMessageTime * 1000)) + "\n")
        }
        Log.d("normalConversations3", "listMsg:" + titleTimes)

        sortedConversations.addAll(list)
        // The shared list is read on the main thread, so it is replaced there, pinned rows included.
        withContext(Dispatchers.Main) {
            Constants.conversationList.clear()
            Constants.conversationList.addAll(sortedConversations)
        }
        return sortedConversations
    }

    private fun loadConversation(nextSeq: Long) {
        mBinding?.apply {
            Log.d(TAG, "loadConversation.nextSeq:" + nextSeq)
            V2TIMManager.getConversationManager().getConversationList(nextSeq, IMConverSationPageSize, loadConversationCallback(this, this@ConversationNewFragment))
        }
    }

    internal fun getUserOnLineStatte() {
        var activityName = ""
        try {
            val localClassName = ActivityPageManager.getInstance().currentActivity?.localClassName
            if (localClassName != null) {
                activityName = localClassName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (activityName.contains("TRTCAudioCallActivity")
            || activityName.contains("TRTCVideoCallActivity")
            || activityName.contains("ChatActivity")
        ) {
            LgU.d("checkOkhttp", "getUserOnLineStatte  无需刷新: ")
            return
        }
        LgU.d("checkOkhttp", "getUserOnLineStatte  可刷新: ")
        val userIds = mAdapter.data.map { it.id }

        mCommonViewModel.GetUserOnlineList(userIds.toString().replace(" ", "").replace("[", "").replace("]", ""))
    }

    fun hasCommonElement(list1: MutableList<String>, list2: MutableList<String>): String {
        for (element1 in list1) {
            for (element2 in list2) {
                if (element1.equals(element2)) {
                    return element1 // 有共同元素
                }
            }
        }
        return "" // 无共同元素
    }

    /**
     * 根据最后一条消息的自定义数据判断是否清除历史消息
     */
    internal fun judgeClearMsg(conversationInfo: ConversationInfo) {
        try {
            val cloudCustomData = Gson().fromJson(conversationInfo.lastMessage.timMessage.cloudCustomData, ChatJsonBean::class.java)
            val cp = cloudCustomData.cp
            if (cp == null) {
                if (clearHisTag) {
                    clearMsgByUserId(conversationInfo.id)
                }
            } else {
                if (cp.toDouble() < 5.0) {
                    if (clearHisTag) {
                        clearMsgByUserId(conversationInfo.id)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearMsgByUserId(strUid: String = "") {
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(strUid, clearHistoryCallback())
    }

    private val headList = arrayListOf<ConversationMessageHeadBean>()

    override fun initViewModel() {
        mBinding?.apply {
            mViewModel.apply {
                loadingLiveData.observe(this@ConversationNewFragment) {
                    if (it.needLoading) {
                        showLoading(it.loading, it.content)
                    } else {
                        showLoading(false)
                    }
                }
                queryMsgCountData.observe(this@ConversationNewFragment) {
                    when (it.dataState) {
                        DataState.STATE_SUCCESS -> {
                            it.result?.let { messageCount ->
                                messageCountBean=messageCount
                                headList.clear()
                                headList.add(ConversationMessageHeadBean(1, "消息通知", messageCount.messageCount))
                                headList.add(ConversationMessageHeadBean(2, "互动消息", messageCount.interactMsgCount))
                                mHeadAdapter.apply {
                                    setList(headList)
                                }
                            }
                        }

                        else -> {
                        }
                    }
                }
                mCommonViewModel.loadingLiveData.observe(this@ConversationNewFragment) {
                    if (it.needLoading == true) {
                        showLoading(it.loading)
                    } else {
                        showLoading(false)
                    }
                }

                mCommonViewModel.getOnlineStateResultData.observe(this@ConversationNewFragment) {
                    when (it.dataState) {
                        DataState.STATE_SUCCESS -> {
                            val list: MutableList<UserOnlineStateInfoBean> = it.result ?: ArrayList()
                            val conversations = mAdapter.data
                            DemoLog.d("xxlfc", it.result.toString())
                            Log.d(TAG, "getUserOnLineStatte1--- listConversataion :" + conversations.size + conversations)
                            Log.d(TAG, "getUserOnLineStatte2--- list :" + list.size + list)
                            for (conversation in conversations) {
                                for (state in list) {
                                    if (state.userId == conversation.id) {
                                        val onlineState = state.onlineState ?: ""
                                        conversation.setOnLineState(if (onlineState.equals("1")) "Online" else "NotOnline")
                                        break

                                    }
                                }
                            }
                            Log.d(TAG, "getUserOnLineStatte33--- conversationList2: " + conversations.size + conversations)
                             mAdapter.setList(conversations)
                        }

                        else -> {

                        }
                    }
                }

                mCommonViewModel.signOutData.observe(this@ConversationNewFragment) {
                    if (it.dataState == DataState.STATE_SUCCESS) {
                        TUIKit.logout(object : IUIKitCallBack {
                            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                                LiveEventBus.get<Any>("finishAllActivity").post(null)
                            }

                            override fun onSuccess(data: Any?) {
                                LiveEventBus.get<Any>("finishAllActivity").post(null)
                            }
                        })
                    }
                }
            }
        }
    }


    /**
     * 强制置顶 小助手
     */
    internal fun forceTopOfficeMsg() {
        V2TIMManager.getConversationManager().pinConversation("c2c_101", true, object : V2TIMCallback {
            override fun onSuccess() {
                DealMsgList(ArrayList(mAdapter.data))
            }

            override fun onError(code: Int, desc: String) {

            }
        })
    }

    /**
     * 协程处理消息列表
     */
    internal fun DealMsgList(data: MutableList<ConversationInfo>) {
        val coroutineExceptionHandler = dealMsgExceptionHandler()
        // On the main thread, so the lists are shown in the order they were asked for and an older
        // one never replaces a newer one.
        GlobalScope.launch(Dispatchers.Main.immediate + coroutineExceptionHandler) {
            val sortConversations = sortConversations(data)
            dealMsgListUi(this@ConversationNewFragment, sortConversations)
        }
    }

    /**
     * 清除会话列表
     */
    internal fun delMessageList() {
        PublicDialog(mContext, { msg -> run {

            val list = mAdapter.data
            when (msg) {
                2 -> {
                    var index = 0
                    for (b in list) {
                        if (b.id == "101") {
                            index++
                            continue
                        }
                        V2TIMManager.getConversationManager().deleteConversation(b.conversationId, deleteConversationCallback(index, list, this))
                        index++
                    }

                }

            }
        }
        }).setTitle("温馨提示").setContent("清空后数据无法恢复，请谨慎操作！")
            .show()
    }

    /**
     * 清除全部未读
     */
    internal fun cleanMessageUnread() {
        PublicDialog(mContext, { msg ->
            run {
                when (msg) {
                    2 -> {
                        mViewModel.loadingLiveData.postValue(LoadingInfo(true, true, "正在处理"))
                        cleanAllUnread()
                    }
                }
            }
        }).setTitle("温馨提示").setContent("您将清除所有未读消息，请谨慎操作！")
            .show()
    }

    private fun cleanAllUnread(userId: String = "") {
        val userID = if (userId.isNotEmpty()) {
            String.format("c2c_%s", userId)
        } else {
            ""
        }
        V2TIMManager.getConversationManager().cleanConversationUnreadMessageCount(
            userID,
            0,
            0,
            object : V2TIMCallback {
                override fun onError(code: Int, desc: String) {
                    DemoLog.e(TAG, "markC2CMessageAsRead setReadMessage failed, code = $code, desc = $desc")
                    mViewModel.loadingLiveData.postValue(LoadingInfo(false, true, "正在处理"))

                }

                override fun onSuccess() {
                    DemoLog.d(TAG, "markC2CMessageAsRead setReadMessage success")
                    mViewModel.loadingLiveData.postValue(LoadingInfo(false, true, "正在处理"))

                }
            })
    }

    /**
     * 快速清除未读
     */
    private fun cleanUnread() {
        V2TIMManager.getConversationManager().setConversationListener(null)
        mBinding?.let {
            GlobalScope.launch(Dispatchers.Main) {
                val list = mAdapter.data
                try {
                    if (list.size > 0) {
                        var number = 0
                        for (c in list.withIndex()) {
                            delay(50)
                            if (c.value.unRead <= 0) {
                                number++
                                if (number >= list.size) {
                                    againCleanUnread()
                                }
                            } else {
                                val userID = c.value.id
                                V2TIMManager.getMessageManager().markC2CMessageAsRead(
                                    userID.replace("c2c_", ""),
                                    cleanUnreadCallback(number, list, this@ConversationNewFragment, c.value, c.index)
                                )
                            }
                        }
                    } else {
                        mViewModel.loadingLiveData.postValue(LoadingInfo(false, true, "正在处理"))
                    }
                } catch (e: ConcurrentModificationException) {
                    mViewModel.loadingLiveData.postValue(LoadingInfo(false, true, "正在处理"))
                }
            }
        }
    }

    /**
     * 再次进行清除未读逻辑
     */
    internal fun againCleanUnread() {
        mBinding?.let {
            if (unreadCount <= 0) {
                mViewModel.loadingLiveData.postValue(LoadingInfo(false, true, "正在处理"))
                LiveEventBus.get<Any>("cleanAllBoyNewMessage").post(null)
                ConversationManagerKit.getInstance().updateUnreadTotal(0)
                setConversationListener()
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(300)
                    cleanUnread()
                }
            }
        }
    }

    override fun onDestroyView() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(readReceiptListener)
        conversationListener?.let { V2TIMManager.getConversationManager().removeConversationListener(it) }
        super.onDestroyView()
    }


    override fun onResume() {
        mViewModel.requestQueryMsgCount()
        super.onResume()
        if (Constants.conversationList.isNullOrEmpty()) {
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
                LiveEventBus.get<Any>("MAN_MEETING_EXITROOM").post(0)
            } else {
                refreshMsgList()
            }
        }
        LgU.d("checkOkhttp", "onResume  刷新列表: ")
        getUserOnLineStatte()
    }
}
