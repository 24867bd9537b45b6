/*
 * Fills item_conversation_head tiles from ConversationMessageHeadBean, one title and one count per
 * tile.
 */
package com.lanvozo.message.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.bean.ConversationMessageHeadBean
import com.lanvozo.message.R

/** The tiles above the conversation list: title and unread count. */
class ConversationHeadAdapter : BaseQuickAdapter<ConversationMessageHeadBean, BaseViewHolder>(R.layout.item_conversation_head) {
    override fun convert(holder: BaseViewHolder, item: ConversationMessageHeadBean) {
        holder.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvCount, if (item.count > 99) "99+" else item.count.toString())
            .setGone(R.id.tvCount, item.count <= 0)
    }
}
