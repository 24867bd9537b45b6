/*
 * Builds the listeners the conversation list relies on: long-press menu actions, IM SDK result
 * callbacks, a coroutine exception handler and the UI step after sorting. Most receive the
 * ConversationNewFragment and write its state directly (nextSeq, isFinished, clearHisTag, adapter
 * rows), so paging relies on nextSeq being 0 before the first load. Failures are either logged
 * through DemoLog or shown as a toast by the fragment.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.DialogMenuBean
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.message.databinding.FragmentConversationBinding
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import kotlinx.coroutines.CoroutineExceptionHandler

// The callbacks ConversationNewFragment hands to the IM calls and dialogs it makes.

/** Long-press menu on [item]: 0 pin or unpin, 1 delete it, 2 clear the list, 3 clear all unread. */
fun menuCallback(item: ConversationInfo, f: ConversationNewFragment, position: Int): (DialogMenuBean) -> Unit = { bean ->
    when (bean.clickType) {
        // The pin request asks for the opposite of the current isTop, and the local flag flips
        // only on success, so a failed request leaves the row's state unchanged.
        0 -> V2TIMManager.getConversationManager().pinConversation(item.conversationId, !item.isTop, object : V2TIMCallback {
            override fun onSuccess() {
                item.isTop = !item.isTop
            }

            override fun onError(code: Int, desc: String?) {
                f.showToast(desc)
            }
        })
        // The position and the adapter's live data list are handed to the callback, which logs
        // them on success and toasts desc on failure.
        1 -> V2TIMManager.getConversationManager().deleteConversation(item.conversationId, deleteConversationCallback(position, f.mAdapter.data, f))
        2 -> f.delMessageList()
        3 -> f.cleanMessageUnread()
    }
}

fun totalUnreadCallback(): V2TIMValueCallback<Long> = object : V2TIMValueCallback<Long> {
    override fun onSuccess(count: Long?) {
        // A null count is sent as 0.
        ConversationManagerKit.getInstance().updateTotalUnreadMessageCount(count ?: 0L)
    }

    override fun onError(code: Int, desc: String?) {
        DemoLog.e("xxlfc", "getTotalUnreadMessageCount $code $desc")
    }
}

/** One page of conversations: the first page replaces the rows, later ones append; then "101" is pinned or the rows sorted. */
fun loadConversationCallback(b: FragmentConversationBinding, f: ConversationNewFragment) =
    object : V2TIMValueCallback<V2TIMConversationResult> {
        override fun onSuccess(result: V2TIMConversationResult) {
            // AVChatRoom groups are dropped before conversion, so they never become rows.
            val list = result.conversationList.filter { "AVChatRoom" != it.groupType }
                .map { ConversationManagerKit.getInstance().TIMConversation2ConversationInfo(it) }
            // nextSeq 0 marks the first page: it replaces the rows, and once nextSeq holds the
            // SDK's cursor, e.g. 20, the next page is appended instead.
            if (f.nextSeq == 0L) f.mAdapter.setList(list) else f.mAdapter.addData(list)
            f.nextSeq = result.nextSeq
            f.isFinished = result.isFinished
            // A finished result switches the footer to no-more-data, so load-more stops asking for
            // pages.
            if (result.isFinished) b.smartRefreshLayout.finishLoadMoreWithNoMoreData() else b.smartRefreshLayout.finishLoadMore()
            // A row with id "101" that is not yet top goes to forceTopOfficeMsg instead of
            // sorting. DealMsgList gets a new ArrayList, not the adapter's own list.
            if (f.mAdapter.data.any { it.id == "101" && !it.isTop }) f.forceTopOfficeMsg() else f.DealMsgList(ArrayList(f.mAdapter.data))
            f.getUserOnLineStatte()
        }

        override fun onError(code: Int, desc: String?) {
            // nextSeq is left unchanged here, so the next load-more asks for the same page again.
            b.smartRefreshLayout.finishLoadMore(false)
        }
    }

/**
 * True for a conversation whose id is in ids; an empty set matches nothing.
 */
fun deletedConversationFilter(ids: Set<String>): (ConversationInfo) -> Boolean = { it.conversationId in ids }

/** The official account's auto-pin: it stays on top once pinned. */
fun pinCallback(sorted: MutableList<ConversationInfo>, info: ConversationInfo?) = object : V2TIMCallback {
    override fun onSuccess() {
        // With a null info the success does nothing.
        info?.isTop = true
    }

    override fun onError(code: Int, desc: String?) {
        DemoLog.e("xxlfc", "pin ${info?.conversationId} $code $desc")
    }
}

fun clearHistoryCallback() = object : V2TIMCallback {
    override fun onSuccess() {
        DemoLog.d("xxlfc", "clearC2CHistoryMessage success")
    }

    override fun onError(code: Int, desc: String?) {
        DemoLog.e("xxlfc", "clearC2CHistoryMessage $code $desc")
    }
}

fun dealMsgExceptionHandler() = CoroutineExceptionHandler { _, e -> e.printStackTrace() }

/** Shows the sorted rows; the first list of the day also clears the old chats judgeClearMsg picks, once. */
fun dealMsgListUi(f: ConversationNewFragment, list: List<ConversationInfo>) {
    // Once the fragment's binding is gone, the rows are not touched.
    if (f.mBinding == null) return
    f.mAdapter.setList(list)
    list.forEach { f.judgeClearMsg(it) }
    f.clearHisTag = false
}

fun deleteConversationCallback(index: Int, data: MutableList<ConversationInfo>, f: ConversationNewFragment) = object : V2TIMCallback {
    override fun onSuccess() {
        DemoLog.d("xxlfc", "deleteConversation $index of ${data.size}")
    }

    override fun onError(code: Int, desc: String?) {
        f.showToast(desc)
    }
}

/** After the last row's read mark, the clearing is checked again. */
fun cleanUnreadCallback(number: Int, list: MutableList<ConversationInfo>, f: ConversationNewFragment, info: ConversationInfo, index: Int) =
    object : V2TIMCallback {
        override fun onSuccess() {
            info.unRead = 0
            // Only the callback for the list's last index calls againCleanUnread, on success or
            // failure alike; with 4 rows that is index 3.
            if (index >= list.size - 1) f.againCleanUnread()
        }

        override fun onError(code: Int, desc: String?) {
            if (index >= list.size - 1) f.againCleanUnread()
        }
    }
