/*
 * Feeds a banner carousel: each BannerListBean becomes a full-size, center-cropped ImageView
 * loaded from its imageUrl, and a tap on it is routed by skipType through ARouter. Case 1 opens
 * the web view with the banner's jumpLink plus the logged-in user's id, nickname, mobile and
 * invitation code as query parameters; cases 2 to 4 open the lottery, a topic's details or the
 * membership page. updateData edits the list the base BannerAdapter holds, then redraws every
 * page.
 */
package com.lanvozo.common.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanvozo.common.bean.BannerListBean
import com.lanvozo.common.support.loginInfo
import com.lanvozo.common.utils.SpUtils
import com.lanvozo.common.utils.loadImage
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter(val context: Context,mDatas: MutableList<BannerListBean?> = ArrayList()) :
    BannerAdapter<BannerListBean, BannerImageHolder>(mDatas) {

    /**
     * 更新数据
     */
    fun updateData(data: MutableList<BannerListBean>?) {
        //增加数据
        data?.run {
            this@BannerImageAdapter.mDatas.addAll(this)
        } ?: let {
            //清空数据
            this@BannerImageAdapter.mDatas.clear()
        }
        notifyDataSetChanged()
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerImageHolder(imageView)
    }

    override fun onBindView(holder: BannerImageHolder, data: BannerListBean, position: Int, size: Int) {

        loadImage(context, holder.imageView,data.imageUrl)

        //点击事件
        holder.itemView.onSingleClick {
            // skipType 0, and any value outside 1 to 4, makes the tap do nothing.
            when (data.skipType) {
                0 -> return@onSingleClick
                1 -> {
                    if (data.jumpLink.isNullOrEmpty())
                        return@onSingleClick
                    else if(data.jumpLink.contains("?")){
                        // jumpLink already has a query, so the user fields join it with '&':
                        // page?id=7 becomes page?id=7&userid=…; nickname, mobile and invitation
                        // code are URL-encoded, userId is not.
                        ARouter.getInstance()
                            .build("/common/WebViewActivity")
                            .withString("KEY_WEBVIEW_PATH",data.jumpLink+"&userid=${loginInfo.userId}&nickName=${Uri.encode(loginInfo.nickName)}&mobile=${Uri.encode(loginInfo.mobile)}&parentcode=${Uri.encode(loginInfo.invitationCode)}")
                            .withString("KEY_WEBVIEW_TITLE",data.title)
                            .navigation()
                    }
                    else {
                        // No query yet, so the first user field opens one with '?'.
                        ARouter.getInstance()
                            .build("/common/WebViewActivity")
                            .withString("KEY_WEBVIEW_PATH",data.jumpLink+"?userid=${loginInfo.userId}&nickName=${Uri.encode(loginInfo.nickName)}&mobile=${Uri.encode(loginInfo.mobile)}&parentcode=${Uri.encode(loginInfo.invitationCode)}")
                            .withString("KEY_WEBVIEW_TITLE",data.title)
                            .navigation()
                    }
                }
                2 -> {
                    ARouter.getInstance().build("/mine/LotteryActivity")
                        .navigation()
                }
                // jumpLink must parse as an Int: "15" opens topic 15, while null or "abc" returns
                // from the click before navigating.
                3 -> {
                    ARouter.getInstance().build("/home/TopicDetailsActivity")
                        .withInt("detailsId",data.jumpLink?.toIntOrNull() ?: return@onSingleClick)
                        .navigation()
                }
                // Passes the string stored under myInfo, or an empty string when nothing is
                // stored.
                4 -> {
                    //开通会员
                    ARouter.getInstance().build("/mine/VipPrivilegeActivity")
                        .withString("result", SpUtils.getString("myInfo", "") ?: "")
                        .navigation()
                }
            }
        }
    }
}
