/*
 * Binds each DynamicItemBean of a feed to an item_dynamic row: avatar, a name colored by
 * membership level, badges, an age tag, the text, the like count and an inner grid of pictures.
 * The liked and unliked heart icons are loaded once, on the first bind, and shared by every row.
 * Each row's userId is compared with the id read at construction to show either the chat button,
 * for others' posts, or the delete icon, for one's own. The chat button opens a one-to-one chat
 * through ARouter. Tapping a picture opens video details for type 3 posts, or a full-screen
 * preview otherwise. The payload convert is a partial refresh that redraws only the like count and
 * heart.
 */
package com.lanvozo.common.ui.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lanvozo.common.R
import com.lanvozo.common.bean.DynamicItemBean
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.ActivityPageManager
import com.lanvozo.common.utils.ImageUtils
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.setMessage
import com.lanvozo.common.utils.singleclick.determineTriggerSingleClick
import com.lanvozo.common.widget.SecConstraintLayout
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

class DynamicAdapter(data: MutableList<DynamicItemBean>) :
    BaseQuickAdapter<DynamicItemBean, BaseViewHolder>(
        R.layout.item_dynamic, data) {

    /**
     * Bounds are set when these are loaded, because setCompoundDrawables draws nothing for a
     * drawable without bounds.
     */
    private lateinit var loveNorDrawable: Drawable
    private lateinit var loveSelDrawable: Drawable

    /**
     * Read once when the adapter is built, so an existing adapter does not see a later change of
     * login.
     */
    private val currentUserId = loginInfo.userId

    override fun convert(holder: BaseViewHolder, item: DynamicItemBean) {
        // Both drawables are created in this one block, so checking one of them tells whether both
        // exist.
        if(!::loveNorDrawable.isInitialized){
            loveNorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_dynamic_list_love_nor)!!
            loveSelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_dynamic_list_love_sel)!!
            loveNorDrawable.setBounds(0,0,loveNorDrawable.minimumWidth,loveNorDrawable.minimumHeight)
            loveSelDrawable.setBounds(0,0,loveSelDrawable.minimumWidth,loveSelDrawable.minimumHeight)
        }
        loadImage(context, holder.getView<ImageView>(R.id.ivHeader), item.headPortrait)

        // An lvMember above 0 picks the pink name color and shows the VIP badge. A status of 2
        // shows the real-name badge, an isReal of 1 the real-person badge, and an onlineState of 1
        // the online label. The comment text is blanked and the gift view is always hidden.
        holder.setText(R.id.tvName, item.nickName).setTextColor(
            R.id.tvName,
            ContextCompat.getColor(
                context,
                if (item.lvMember > 0) R.color.color_EF1F64 else R.color.color_2A3034
            )
        ).setGone(
            R.id.ivVip, item.lvMember <= 0
        ).setText(R.id.tvTime, item.timeStr).setGone(
            R.id.ivRealName,
            item.status != 2
        ).setGone(
            R.id.ivRealPeople,
            item.isReal != 1
        ).setText(
            R.id.tvLove, "${item.fabulousNum}"
        ).setText(
            R.id.tvComment,  ""
        ).setGone(
            R.id.tvGift, true
        ).setGone(R.id.clMenu, item.userId == currentUserId)
        .setGone(R.id.ivDelete, item.userId != currentUserId)
            .setGone(R.id.tv_online_state_itemhp,item.onlineState!=1)

        // Recycled rows may still carry drawables, so they are cleared. An age of 0 shows no text;
        // a sex of 1 gets the male background and text color, and every other value gets the
        // female ones.
        holder.getView<TextView>(R.id.tvAge).let {
            it.setCompoundDrawables(null, null, null, null)
            it.text = if (item.age != 0) "${item.age}岁" else ""
            it.setBackgroundResource(if (item.sex == 1) R.drawable.bg_male_r8 else R.drawable.bg_female_r8)
            it.setTextColor(Color.parseColor(if (item.sex == 1) "#C500FF" else "#F9E1FF"))
        }
        holder.getView<TextView>(R.id.tvContent).setMessage(item.content)

        holder.getView<TextView>(R.id.tvLove).let {
            it.text = "${item.fabulousNum}"
            // The filled heart is shown only when isFabulous is 1.
            it.setCompoundDrawables(if (item.isFabulous == 1) loveSelDrawable else loveNorDrawable, null, null, null)
        }

        //点击事件
        holder.getView<SecConstraintLayout>(R.id.clMenu).setOnClickListener {
            // The chat target is the author's userId as a string, and V2TIM_C2C marks the
            // conversation as one-to-one.
            val chatInfo = ChatInfo()
            chatInfo.type = V2TIMConversation.V2TIM_C2C
            chatInfo.id = "${item.userId}"
            chatInfo.chatName = item.nickName
            ARouter.getInstance()
                .build("/message/ChatActivity")
                .withSerializable("chatInfo", chatInfo)
                .navigation()
        }

        //item中的图片
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // A null or empty image list hides the grid, which also clears a grid left over in a
        // recycled row.
        if (item.images.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            // Columns follow the picture count: 1 gives 1 column, 2 and 4 give 2 (so 4 forms a 2x2
            // square), and 3, or 5 and more, give 3.
            recyclerView.layoutManager = GridLayoutManager(
                recyclerView.context, when (item.images.size) {
                    1 -> 1
                    2 -> 2
                    4 -> 2
                    else -> 3
                }
            )
            // Type 3 posts show only their coverUrl, as a single cell.
            val adapter: DynamicPicAdapter = if (item.type==3){
                DynamicPicAdapter(arrayListOf(item.coverUrl),item.type)
            }else{
                DynamicPicAdapter(item.images,item.type)
            }

            // A new picture adapter and listener are made on every bind, so the listener refers to
            // this row's item.
            recyclerView.adapter = adapter
            adapter.addChildClickViewIds(R.id.flItem)
            adapter.setOnItemChildClickListener { _, view, position ->
                view.determineTriggerSingleClick {
                    when (view.id) {
                        R.id.flItem -> {
                            if (item.type==3){
                                ARouter.getInstance().build("/dynamic/DynamicVideoDetailsActivity")
                                    .withInt("detailsId",item.id)
                                    .navigation()
                            }else{
                                // The preview needs a current Activity; when there is none, the
                                // tap is ignored. Otherwise the preview opens at the tapped
                                // position in the picture adapter's list.
                                ActivityPageManager.getInstance().currentActivity.also { activity ->
                                    if(activity != null){
                                        ImageUtils().showImagePreview(activity, adapter.data, position)
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Handles updates posted with a payload, such as a like change, and redraws only tvLove
     * instead of the whole row.
     */
    override fun convert(holder: BaseViewHolder, item: DynamicItemBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // Uses the same lazy setup as the full bind, in case this call runs first.
        if(!::loveNorDrawable.isInitialized){
            loveNorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_dynamic_list_love_nor)!!
            loveSelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_dynamic_list_love_sel)!!
            loveNorDrawable.setBounds(0,0,loveNorDrawable.minimumWidth,loveNorDrawable.minimumHeight)
            loveSelDrawable.setBounds(0,0,loveSelDrawable.minimumWidth,loveSelDrawable.minimumHeight)
        }
        holder.getView<TextView>(R.id.tvLove).let {
            it.text = "${item.fabulousNum}"
            it.setCompoundDrawables(if (item.isFabulous == 1) loveSelDrawable else loveNorDrawable, null, null, null)
        }
    }
}
