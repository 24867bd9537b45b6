/*
 * Binds each home entry row. The background, title, player count and state label come straight
 * from the item. The animation is decoded from assets on every bind and handed to the row's
 * SVGAImageView once parsing completes.
 */
package com.lanvozo.home.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.home.R
import com.lanvozo.home.bean.NearbyVillagersMenuBean
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/** The home entries: animation, title, how many play it, and "速配中" while I match there. */
class NearbyVillagersMenuAdapter(data: MutableList<NearbyVillagersMenuBean>?) :
    BaseQuickAdapter<NearbyVillagersMenuBean, BaseViewHolder>(R.layout.item_nearby_villagers_menu, data) {

    override fun convert(holder: BaseViewHolder, item: NearbyVillagersMenuBean) {
        holder.setBackgroundResource(R.id.clItem, item.bg)
        holder.setText(R.id.tvMenuTitle, item.title)
        holder.setText(R.id.tvMenuNum, "${item.num}在玩")
        // The state label shows only when spState is 1.
        holder.setGone(R.id.tvMenuState, item.spState != 1)
        val svga = holder.getView<SVGAImageView>(R.id.svgaMenu)
        // Decoding runs again each time a row binds; on error the view keeps what it had.
        SVGAParser(context).decodeFromAssets(item.svgaAsset, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                svga.videoItem = videoItem
                // Shows frame 0 and starts playback.
                svga.stepToFrame(0, true)
            }

            override fun onError() {}
        })
    }
}
