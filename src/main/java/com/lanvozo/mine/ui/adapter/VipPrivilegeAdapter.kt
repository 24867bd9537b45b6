/*
 * Binds each VipTagBean to an item_vip_privilege row: tagImageUrl is loaded into ivHeader through
 * the shared loadImage helper, while tagTitel and tagText fill the name and content TextViews.
 */
package com.lanvozo.mine.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.utils.loadImage
import com.lanvozo.mine.R
import com.lanvozo.mine.bean.VipTagBean

class VipPrivilegeAdapter(data: MutableList<VipTagBean>) :
    BaseQuickAdapter<VipTagBean, BaseViewHolder>(R.layout.item_vip_privilege, data) {

    override fun convert(holder: BaseViewHolder, item: VipTagBean) {
        context.loadImage(holder.getView<ImageView>(R.id.ivHeader), item.tagImageUrl)

        holder
            .setText(R.id.tvName, item.tagTitel)
            .setText(R.id.tvContent, item.tagText)
    }
}
