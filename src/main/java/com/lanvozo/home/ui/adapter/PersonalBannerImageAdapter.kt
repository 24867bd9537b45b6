/*
 * Feeds a profile's photos to the banner. Each page is an ImageView built in code, and binding
 * loads the item's url into it.
 */
package com.lanvozo.home.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.lanvozo.common.ui.adapter.BannerImageHolder
import com.lanvozo.common.utils.loadImage
import com.lanvozo.home.bean.PersonalBannerBean
import com.youth.banner.adapter.BannerAdapter

/** A profile's photos in its banner. */
class PersonalBannerImageAdapter(val context: Context, list: ArrayList<PersonalBannerBean>) :
    BannerAdapter<PersonalBannerBean, BannerImageHolder>(list) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        // No layout is inflated: the view fills the page, is center-cropped and is wrapped by
        // BannerImageHolder.
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerImageHolder(imageView)
    }

    override fun onBindView(holder: BannerImageHolder, data: PersonalBannerBean, position: Int, size: Int) {
        // Loads with the adapter's own context rather than the holder view's.
        loadImage(context, holder.imageView, data.url)
    }
}
