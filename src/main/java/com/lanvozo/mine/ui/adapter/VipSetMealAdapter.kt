/*
 * Renders VIP package cards from SetMealBean items. The full convert fills the tag, name, price,
 * description and struck-through original price, then picks three backgrounds according to whether
 * isDefault equals 1. The payload overload handles partial refreshes. It only re-applies those
 * isDefault-driven backgrounds and the tag visibility, so the list can repaint after a default
 * change without rebinding any text.
 */
package com.lanvozo.mine.ui.adapter

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.utils.SizeUtils
import com.lanvozo.common.utils.showMoney
import com.lanvozo.mine.R
import com.lanvozo.mine.bean.SetMealBean
import me.gujun.android.span.span

class VipSetMealAdapter(
    data: MutableList<SetMealBean>
) : BaseQuickAdapter<SetMealBean, BaseViewHolder>(R.layout.item_my_vip_set_meal, data) {

    override fun convert(holder: BaseViewHolder, item: SetMealBean) {
        // The fallback label applies only when specialTag is null. The tag row is hidden by
        // setGone whenever specialTag is null or empty, so text shows only for a non-empty tag.
        val tagContent = item.specialTag ?: "推荐"
        holder
            .setText(R.id.tvTitle, tagContent)
            .setBackgroundResource(
                R.id.tvTitle,
                if (item.isDefault == 1) R.drawable.bg_vip_setmeal_top else R.drawable.bg_vip_setmeal_top_normal
            )
            .setGone(R.id.tvTitle, item.specialTag.isNullOrEmpty())
            .setText(R.id.tvName,item.setMealName)
            .setText(R.id.tvPrice, span {
                // The price is built from two spans: a 12sp currency sign and a 24sp amount. Both
                // sizes are converted to pixels with SizeUtils.sp2px using the adapter's context.
                span("￥"){textSize = SizeUtils.sp2px(context, 12f) }
                span(showMoney(item.price.toString())){textSize = SizeUtils.sp2px(context, 24f) }
            })
            .setText(R.id.tvRatio,item.specialDescription)
            .setBackgroundResource(
                R.id.clCenter, if (item.isDefault == 1) R.drawable.bg_fefaf5_line_deaf88_2_r12 else R.drawable.bg_fefaf5_line_eeeeee_05_r12
            )
            .setBackgroundResource(
                R.id.tvRatio, if (item.isDefault == 1) R.drawable.bg_fcecdb_bottom_r12 else R.drawable.bg_deaf88_bottom_r12
            )

        // The old price is composed from a prefix, the formatted scribingPrice and a unit.
        // Assigning paint.flags replaces any existing paint flags rather than adding the
        // strike-through to them.
        holder.getView<TextView>(R.id.tvOldPrice).run {
            text = "原价${showMoney(item.scribingPrice.toString())}元"
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG // 中划线
        }

    }

    /**
     * Re-applies only the views that depend on isDefault and specialTag and leaves all text
     * untouched. These branches must stay identical to the ones in the full convert, or the two
     * binding paths will show different styles.
     */
    override fun convert(holder: BaseViewHolder, item: SetMealBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)

        holder
            .setBackgroundResource(
                R.id.clCenter, if (item.isDefault == 1) R.drawable.bg_fefaf5_line_deaf88_2_r12 else R.drawable.bg_fefaf5_line_eeeeee_05_r12
            )
            .setBackgroundResource(
                R.id.tvRatio, if (item.isDefault == 1) R.drawable.bg_fcecdb_bottom_r12 else R.drawable.bg_deaf88_bottom_r12
            )
            .setBackgroundResource(
                R.id.tvTitle,
                if (item.isDefault == 1) R.drawable.bg_vip_setmeal_top else R.drawable.bg_vip_setmeal_top_normal
            )
            .setGone(R.id.tvTitle, item.specialTag.isNullOrEmpty())

    }
}
