/*
 * Lists city names in item_select_city rows, the same layout the province column uses. A row shows
 * only the city's name and has no selection colours.
 */
package com.lanvozo.common.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.R
import com.lanvozo.common.bean.CityBean

/** The cities of the selected province. */
class SelectCityAdapter(data: MutableList<CityBean>?) :
    BaseQuickAdapter<CityBean, BaseViewHolder>(R.layout.item_select_city, data) {
    override fun convert(holder: BaseViewHolder, item: CityBean) {
        holder.setText(R.id.tvName, item.name)
    }
}
