/*
 * Shows withdrawal amount options. Each WithdrawalBean's money is formatted with showMoney plus a
 * unit suffix, and its select flag switches both text colour and item background between a
 * highlighted and a plain style.
 */
package com.lanvozo.mine.ui.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.utils.showMoney
import com.lanvozo.mine.R
import com.lanvozo.mine.bean.WithdrawalBean

class WithdrawalAdapter(data: MutableList<WithdrawalBean>) :
    BaseQuickAdapter<WithdrawalBean, BaseViewHolder>(R.layout.item_withdrawal, data) {

    override fun convert(holder: BaseViewHolder, item: WithdrawalBean) {
        holder
            .setText(R.id.tvName,showMoney(item.money.toString())+"元")
            .setTextColor(R.id.tvName, ContextCompat.getColor(context, if (item.select) R.color.color_FF2742 else R.color.color_6A707B))
            .setBackgroundResource(R.id.clItem,if (item.select)R.drawable.bg_0eee2742_r4 else R.drawable.bg_f8f8f8_r4)
    }

    /**
     * The payload path only recolours the text and swaps the background from select. A selection
     * toggle sent with a payload therefore leaves the amount text as it was.
     */
    override fun convert(holder: BaseViewHolder, item: WithdrawalBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        holder
            .setTextColor(R.id.tvName, ContextCompat.getColor(context, if (item.select) R.color.color_FF2742 else R.color.color_6A707B))
            .setBackgroundResource(R.id.clItem,if (item.select)R.drawable.bg_0eee2742_r4 else R.drawable.bg_f8f8f8_r4)

    }

}
