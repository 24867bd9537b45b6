package com.lanvozo.common.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.R
import com.lanvozo.common.utils.loadImage

/** The pictures of a post; a video post (type 3) shows its cover with a play mark. */
class DynamicPicAdapter(images: MutableList<String>, private val type: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_pic, images) {

    override fun convert(holder: BaseViewHolder, item: String) {
        loadImage(context, holder.getView<ImageView>(R.id.ivPic), item)
        holder.setGone(R.id.tvPlay, type != 3)
    }
}
