/*
 * Lists province names and colours each row by its CityBean's select flag. A full bind sets the
 * name and the colours. A bind with payloads only recolours, so after flipping select,
 * notifyItemChanged with any payload updates the highlight without rewriting the text.
 */
package com.lanvozo.common.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.R
import com.lanvozo.common.bean.CityBean

/** The province column; the selected one is white with red text. */
class SelectProvinceAdapter(data: MutableList<CityBean>?) :
    BaseQuickAdapter<CityBean, BaseViewHolder>(R.layout.item_select_city, data) {
    override fun convert(holder: BaseViewHolder, item: CityBean) {
        holder.setText(R.id.tvName, item.name)
        showSelect(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: CityBean, payloads: List<Any>) = showSelect(holder, item)

    private fun showSelect(holder: BaseViewHolder, item: CityBean) {
        holder.setTextColor(R.id.tvName, Color.parseColor(if (item.select) "#EF1F64" else "#2A3034"))
        holder.itemView.setBackgroundColor(Color.parseColor(if (item.select) "#FFFFFF" else "#F5F6F8"))
    }
}
