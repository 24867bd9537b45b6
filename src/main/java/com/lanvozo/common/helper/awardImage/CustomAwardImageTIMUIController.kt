/*
 * Draws a custom award-image message into a chat row. It inflates the layout and shows the side
 * tag that matches the sender. It then decides from the amounts, flags and viewer whether an award
 * line appears, and picks its text from the message's customInt state and age. Last, it sizes the
 * image and either loads it, draws a sticker bitmap or shows a placeholder. The object-level award
 * and difference fields are overwritten on every onDraw, so they only hold values for the message
 * drawn last. Image load failures post back to the image view to swap in a placeholder.
 */
package com.lanvozo.common.helper.awardImage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lanvozo.common.ModuleApplication
import com.lanvozo.common.R
import com.lanvozo.common.bean.ChatAwardCallBackBean
import com.lanvozo.common.bean.MyInfoBean
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.BigDecimalUtils
import com.lanvozo.common.utils.ChatImageLoadListener
import com.lanvozo.common.utils.DemoLog
import com.lanvozo.common.utils.calculateProfit
import com.lanvozo.common.utils.loadChatImage
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.makeramen.roundedimageview.RoundedImageView
import com.tencent.qcloud.tim.uikit.component.face.FaceManager
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

object CustomAwardImageTIMUIController {
    /**
     * This is the pixel length given to the longer side of an image whose width and height are
     * both known.
     */
    private const val DEFAULT_MAX_SIZE = 540
    /**
     * Written in state 0 and read later in the same call. Being an object field, it is shared by
     * every message drawn.
     */
    private var award = "0.0"
    private var difference = 0L

    @JvmStatic
    fun onDraw(
        myInfoBean: MyInfoBean,
        parent: ICustomMessageViewGroup,
        data: CustomAwardImageMessage,
        position: Int,
        onItemLongClickListener: MessageLayout.OnItemLongClickListener?,
        info: MessageInfo
    ) {
        // Inflated with no root and not attached. The parent then adds it as the message content,
        // so layout params come from that parent.
        val view: View = LayoutInflater.from(ModuleApplication.instance)
            .inflate(R.layout.layout_custom_message_award_image, null, false)
        parent.addMessageContentView(view)
        val llAward = view.findViewById<LinearLayout>(R.id.llAward)
        val ivAward = view.findViewById<ImageView>(R.id.ivAward)
        val tvAward = view.findViewById<TextView>(R.id.tvAward)
        val tv_tag_show1 = view.findViewById<TextView>(R.id.tv_tag_show1)
        val tv_tag_show2 = view.findViewById<TextView>(R.id.tv_tag_show2)
        if (info.isSelf) {
            tv_tag_show1.visibility = View.VISIBLE
            tv_tag_show2.visibility = View.GONE
        } else {
            tv_tag_show1.visibility = View.GONE
            tv_tag_show2.visibility = View.VISIBLE
        }
        // Stays 0.0 when typea does not parse, so an amount like "abc" is treated as no custom
        // amount.
        var typea = 0.0

        try {
            typea = data.typea.toDouble()  // 获取定制金额
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // 判断是否是对方发送的图片，如果是才显示奖励
        var isShowAward = false
        // For non-equal messages, the award is hidden when (there is no amount or the viewer's sex
        // is 1) and no card was used. For example, typea 5.0, sex 2 and chatcard "0" show it.
        if (data.isEquality == "0") {
            isShowAward =
                !((typea == 0.0 || myInfoBean.sex == 1) && data.chatcard == "0")
        } else {
            // For equal messages, the award is hidden when the sender id is 0 or is the viewer, or
            // when there is neither an amount nor a card.
            isShowAward =
                !((data.sendUserID == 0 || data.sendUserID == myInfoBean.userId) || (typea == 0.0 && data.chatcard == "0"))
        }

        if (!isShowAward) {
            llAward.visibility = View.GONE
        } else {
            llAward.visibility = View.VISIBLE

            // A customInt other than 0, 1 or 2 leaves the award row visible with the layout's
            // default icon and text.
            when (info.customInt) {
                0 -> { // 默认状态，未领取，未过期
                    // Age in seconds, treating msgTime as seconds. A negative age from clock skew
                    // still falls into the first tier, because it is at most 600.
                    difference = System.currentTimeMillis() / 1000 - info.msgTime
                    if (difference <= 600) { // 10分钟内
                        ivAward.visibility = View.VISIBLE
                        // The award is base × tier ratio × chatRate / 10000. The base is
                        // chatCardGold when a card was used, otherwise the raw typea string. For
                        // example, base 100, chatA 50 and chatRate 100 give 100×50×100/10000 = 50.
                        award = BigDecimalUtils.div(
                            BigDecimalUtils.mul(
                                BigDecimalUtils.mul(
                                    if (data.chatcard == "1") Constants.chatRatioBean.chatCardGold.toString() else data.typea, Constants.chatRatioBean.chatA.toString()
                                ),
                                Constants.chatRatioBean.chatRate.toString()
                            ),
                            "10000"
                        )
                    } else if (difference in 601..21600) { // 10分钟-6小时
                        ivAward.visibility = View.VISIBLE
                        award = BigDecimalUtils.div(
                            BigDecimalUtils.mul(
                                BigDecimalUtils.mul(
                                    if (data.chatcard == "1") Constants.chatRatioBean.chatCardGold.toString() else data.typea, Constants.chatRatioBean.chatB.toString()
                                ),
                                Constants.chatRatioBean.chatRate.toString()
                            ),
                            "10000"
                        )
                    } else if (difference in 21601..43200) { // 6小时-12小时
                        ivAward.visibility = View.VISIBLE
                        award = BigDecimalUtils.div(
                            BigDecimalUtils.mul(
                                BigDecimalUtils.mul(
                                    if (data.chatcard == "1") Constants.chatRatioBean.chatCardGold.toString() else data.typea, Constants.chatRatioBean.chatC.toString()
                                ),
                                Constants.chatRatioBean.chatRate.toString()
                            ),
                            "10000"
                        )
                    } else {
                        // Marks the message expired in memory, so later redraws of the same
                        // MessageInfo go straight to branch 2. It also makes the block below skip
                        // the award text.
                        info.customInt = 2
                        ivAward.visibility = View.GONE
                        tvAward.text = "奖励已过期"
                        tvAward.setTextColor(
                            ContextCompat.getColor(
                                ModuleApplication.instance,
                                R.color.color_C3C7D2
                            )
                        )
                    }
                    // Both branches build the same text and differ only in icon. The shown number
                    // is award × 10 passed through calculateProfit, so award 50 is formatted from
                    // 500.
                    if (info.customInt != 2) {
                        if (data.chatcard == "1") {
                            ivAward.setImageResource(R.drawable.ic_chat_award_card)
                            tvAward.text =
                                "奖励" + BigDecimalUtils.mul(award, "10").calculateProfit() + "积分"
                        } else {
                            ivAward.setImageResource(R.drawable.ic_chat_award_cash)
                            tvAward.text =
                                "奖励" + BigDecimalUtils.mul(award, "10").calculateProfit() + "积分"
                        }
                    }
                }
                1 -> { // 已领取奖励
                    // Expected to hold JSON for ChatAwardCallBackBean. When it is null or empty,
                    // the text keeps the layout default but still turns grey.
                    val localCustomData = info.timMessage.localCustomData
                    if (!localCustomData.isNullOrEmpty()) {
                        val chatAwardCallBackBean =
                            Gson().fromJson(localCustomData, ChatAwardCallBackBean::class.java)
                        if (data.chatcard == "1") {
                            ivAward.setImageResource(R.drawable.ic_chat_award_card)
                            // Multiplying by "1" adds no scaling here, unlike the ×10 used in
                            // state 0. The stored award is formatted as is.
                            tvAward.text = "奖励到账" + BigDecimalUtils.mul(
                                chatAwardCallBackBean.award,
                                "1"
                            ).calculateProfit() + "积分"
                        } else {
                            ivAward.setImageResource(R.drawable.ic_chat_award_cash)
                            tvAward.text = "奖励到账" + BigDecimalUtils.mul(
                                chatAwardCallBackBean.award,
                                "1"
                            ).calculateProfit() + "积分"
                        }
                    }
                    tvAward.setTextColor(
                        ContextCompat.getColor(
                            ModuleApplication.instance,
                            R.color.color_C3C7D2
                        )
                    )
                }
                2 -> { // 过期
                    ivAward.visibility = View.GONE
                    tvAward.text = "奖励已过期"
                    tvAward.setTextColor(
                        ContextCompat.getColor(
                            ModuleApplication.instance,
                            R.color.color_C3C7D2
                        )
                    )
                }
            }
        }

        val contentImage =
            view.findViewById<RoundedImageView>(R.id.content_image_iv)
        val placeholderView = view.findViewById<View>(R.id.risk_image_placeholder)

        // Risky content gets a fixed 160×120 dp box. Other images are scaled from their recorded
        // size.
        val imageParams = if (info.timMessage != null && info.timMessage.hasRiskContent()){
            getRiskImageParams(contentImage.layoutParams)
        }else {
            getImageParams(contentImage.layoutParams, data)
        }
        contentImage.layoutParams = imageParams

        // Kept as lambdas so they can run now or later from the load callbacks. INVISIBLE keeps
        // the image's space, and both click listeners are cleared so the hidden image cannot be
        // opened.
        val showRiskImagePlaceholder = {
            contentImage.layoutParams = getRiskImageParams(contentImage.layoutParams)
            contentImage.visibility = View.INVISIBLE
            placeholderView.visibility = View.VISIBLE
            placeholderView.setOnClickListener(null)
            view.setOnClickListener(null)
        }
        // Swaps in a portrait 120×160 dp failure icon and hides the risk placeholder.
        val showLoadFailedImagePlaceholder = {
            contentImage.layoutParams = getLoadFailedImageParams(contentImage.layoutParams)
            contentImage.setImageResource(R.drawable.ic_chat_image_load_failed)
            contentImage.visibility = View.VISIBLE
            placeholderView.visibility = View.GONE
        }
        if (info.timMessage != null && info.timMessage.hasRiskContent()) {
            showRiskImagePlaceholder.invoke()
        } else if (data.content.contains("|pic_biaoq")) {
            placeholderView.visibility = View.GONE
            val s = data.content.split("|")
            val gridId = s[0].toInt()
            val faceName = s[1]
            DemoLog.d("xxlfc", "info:$faceName")
            val bitmap = FaceManager.getCustomBitmap(gridId, faceName)
            if (bitmap == null) {
                // Falls back to a default drawable when FaceManager has no bitmap for that grid
                // and name.
                contentImage.setImageResource(R.drawable.ic_dynamic_default)
            } else {
                contentImage.setImageBitmap(bitmap)
            }
        } else {
            placeholderView.visibility = View.GONE
            DemoLog.d("xxlfc", "info2 " + data.content)

            // Only network images get a click handler. It forwards the path through
            // onContentClick.
            view.onSingleClick { v -> onContentClick(data, v) }

            loadChatImage(
                ModuleApplication.instance,
                contentImage,
                data.content,
                R.drawable.ic_chat_image_load_failed,
                object : ChatImageLoadListener {
                    // An HTTP error is shown the same way as risky content. post makes the swap
                    // run on the image view's thread, not inside the loader's callback.
                    override fun onHttpError(statusCode: Int) {
                        contentImage.post { showRiskImagePlaceholder.invoke() }
                    }

                    override fun onLoadFailed() {
                        contentImage.post { showLoadFailedImagePlaceholder.invoke() }
                    }
                }
            )
        }
        // Registered for every content case, including risk placeholders, and passes the row
        // position and message to the caller's listener when one is given.
        view.setOnLongClickListener { v ->
            onItemLongClickListener?.onMessageLongClick(v, position, info)
            // The long press is consumed, so releasing it does not also fire the click listener.
            true
        }
    }


    private fun onContentClick(data: CustomAwardImageMessage, view: View) {
        // Publishes the image path under the "clickMessagePicture" key. Observers of that key
        // decide what a picture click does.
        LiveEventBus.get("clickMessagePicture", String::class.java).post(data.content)
    }


    /**
     * Mutates the passed params and returns the same object, so the caller's assignment re-applies
     * it to the view.
     */
    private fun getRiskImageParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        params.width = ModuleApplication.instance.resources.getDimensionPixelSize(R.dimen.dp_160)
        params.height = ModuleApplication.instance.resources.getDimensionPixelSize(R.dimen.dp_120)
        return params
    }

    /**
     * Same shape as the risk box with width and height swapped, giving a portrait frame.
     */
    private fun getLoadFailedImageParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        params.width = ModuleApplication.instance.resources.getDimensionPixelSize(R.dimen.dp_120)
        params.height = ModuleApplication.instance.resources.getDimensionPixelSize(R.dimen.dp_160)
        return params
    }

    private fun getImageParams(
        params: ViewGroup.LayoutParams,
        data: CustomAwardImageMessage
    ): ViewGroup.LayoutParams {
        // If either dimension is 0, the params are returned unchanged and the layout's own size
        // applies. Results are truncated by toInt.
        if (data.imgWidth != 0.0 && data.imgHeight != 0.0) {
            // Example: 1080×720 gives width 540 and height 540×720/1080 = 360. A square or tall
            // image such as 600×1200 takes the else branch, giving 270×540.
            if (data.imgWidth > data.imgHeight) { // 宽图，缩放长度为相对较长边的记录
                params.width = DEFAULT_MAX_SIZE
                params.height = (DEFAULT_MAX_SIZE * data.imgHeight / data.imgWidth).toInt()
            } else {
                params.width = (DEFAULT_MAX_SIZE * data.imgWidth / data.imgHeight).toInt()
                params.height = DEFAULT_MAX_SIZE
            }
        }
        return params
    }
}
