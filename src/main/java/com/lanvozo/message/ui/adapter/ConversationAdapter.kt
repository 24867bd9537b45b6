/*
 * Binds ConversationInfo rows into item_conversation. A full bind sets every view, while a partial
 * bind with the "peer_read" payload refreshes only the read tick through the shared convertRead.
 */
package com.lanvozo.message.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.utils.loadImage
import com.lanvozo.message.R
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The conversation rows: avatar with online dot, name, read tick and last message, time, unread count. */
class ConversationAdapter : BaseQuickAdapter<ConversationInfo, BaseViewHolder>(R.layout.item_conversation) {
    override fun convert(holder: BaseViewHolder, item: ConversationInfo) {
        loadImage(context, holder.getView(R.id.ivHead), item.iconUrl, R.drawable.ic_head_default)
        // lastMessageTime is multiplied by 1000 to get milliseconds for Date, e.g. 1700000000
        // becomes 1700000000000.
        val time = item.lastMessageTime * 1000
        // A message counts as today when its yyyyMMdd string equals the current date's.
        val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA).let { it.format(Date(time)) == it.format(Date()) }
        holder.itemView.setBackgroundColor(if (item.isTop) 0xFFF6F7F9.toInt() else 0xFFFFFFFF.toInt())
        holder.setText(R.id.tvName, item.title)
            .setText(R.id.tvMessage, item.lastMessage?.extra ?: "")
            .setText(R.id.tvTime, if (time == 0L) "" else SimpleDateFormat(if (today) "HH:mm" else "MM-dd", Locale.CHINA).format(Date(time)))
            .setText(R.id.tvUnread, if (item.unRead > 99) "99+" else item.unRead.toString())
            .setGone(R.id.tvUnread, item.unRead <= 0)
            .setGone(R.id.vOnline, item.onLineState != "Online")
        convertRead(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: ConversationInfo, payloads: List<Any>) {
        // A payload list without "peer_read" leaves the row as it is.
        if ("peer_read" in payloads) convertRead(holder, item)
    }

    private fun convertRead(holder: BaseViewHolder, item: ConversationInfo) {
        val msg = item.lastMessage
        // The tick shows only when the last message exists and was sent by this user.
        holder.setText(R.id.tvRead, if (msg?.isPeerRead == true) "[已读]" else "[未读]")
            .setGone(R.id.tvRead, msg == null || !msg.isSelf)
    }

    override fun getItemId(position: Int): Long {
        // Positions are shifted by the header count. Header or out-of-range positions get -1 -
        // position, e.g. -3 for position 2, which stays negative and differs for each position.
        val item = data.getOrNull(position - headerLayoutCount) ?: return -1L - position
        return item.conversationId.hashCode().toLong()
    }
}
