/*
 * Shows the thumbnail strip under a profile's banner. Each item_personal_resource_pic row loads
 * its url into ivPic, using the same bean type as the banner.
 */
package com.lanvozo.home.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.utils.loadImage
import com.lanvozo.home.R
import com.lanvozo.home.bean.PersonalBannerBean

/** The thumbnails under a profile's banner. */
class PersonalResourcePicAdapter : BaseQuickAdapter<PersonalBannerBean, BaseViewHolder>(R.layout.item_personal_resource_pic) {
    override fun convert(holder: BaseViewHolder, item: PersonalBannerBean) {
        loadImage(context, holder.getView<ImageView>(R.id.ivPic), item.url)
    }
}
