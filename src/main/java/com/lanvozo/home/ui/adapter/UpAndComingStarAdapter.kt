package com.lanvozo.home.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.utils.loadImage
import com.lanvozo.home.R

/** A user of the hot list: photo, name, age; its button greets, or chats once greeted (payload "sayHi" redraws the button only). */
class UpAndComingStarAdapter(data: MutableList<UserBean>?) :
    BaseQuickAdapter<UserBean, BaseViewHolder>(R.layout.item_up_and_coming_star, data) {

    override fun convert(holder: BaseViewHolder, item: UserBean) {
        loadImage(context, holder.getView<ImageView>(R.id.ivHead), item.headPortrait)
        holder.setText(R.id.tvName, item.nickName)
        holder.setText(R.id.tvInfo, "${item.age}岁")
        convertSayHi(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: UserBean, payloads: List<Any>) {
        if (payloads.contains("sayHi")) convertSayHi(holder, item)
    }

    private fun convertSayHi(holder: BaseViewHolder, item: UserBean) {
        holder.setText(R.id.clMenu, if (item.isSayHi == 0) "打招呼" else "私信")
    }
}
