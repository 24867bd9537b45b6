/*
 * Lists menu groups, each with a title and its own nested list of entries. For each group row,
 * convert gives the row's inner RecyclerView a new layout manager and child adapter. It wires the
 * child's item clicks to the constructor's listener with the tapped entry's clickType, so the host
 * receives click types rather than positions.
 */
package com.lanvozo.mine.ui.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.mine.R
import com.lanvozo.mine.bean.MineChildMenuChildBean
import com.lanvozo.mine.bean.MineMenuParentBean

/** The mine page's menu groups; a tap on an entry hands its clickType to [listener]. */
class MineMenuParentAdapter(data: MutableList<MineMenuParentBean>?, private val listener: (clickType: Int) -> Unit) :
    BaseQuickAdapter<MineMenuParentBean, BaseViewHolder>(R.layout.item_mine_menu_parent, data) {

    override fun convert(holder: BaseViewHolder, item: MineMenuParentBean) {
        holder.setText(R.id.tvTitle, item.title)
        holder.getView<RecyclerView>(R.id.recyclerView).run {
            // itemLayoutType 2 gives a four-column grid, where six entries fill rows of 4 and 2;
            // any other value shows one entry per row.
            layoutManager = GridLayoutManager(context, if (item.itemLayoutType == 2) 4 else 1)
            adapter = ChildAdapter(item.childMenuList).apply { setOnItemClickListener { _, _, pos -> listener(getItem(pos).clickType) } }
        }
    }

    private class ChildAdapter(data: MutableList<MineChildMenuChildBean>) :
        BaseQuickAdapter<MineChildMenuChildBean, BaseViewHolder>(R.layout.item_mine_menu_child, data) {
        override fun convert(holder: BaseViewHolder, item: MineChildMenuChildBean) {
            // The content line is hidden when empty and uses contentColor only when flag is set,
            // else opaque grey. The Long literal 0xFF999999 needs toInt because it exceeds
            // Int.MAX_VALUE.
            holder.setImageResource(R.id.ivIcon, item.icon)
                .setText(R.id.tvName, item.title)
                .setText(R.id.tvContent, item.content)
                .setGone(R.id.tvContent, item.content.isEmpty())
                .setTextColor(R.id.tvContent, if (item.flag) item.contentColor else 0xFF999999.toInt())
        }
    }
}
