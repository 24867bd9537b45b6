/*
 * Draws a received-image custom message into a chat row. onDraw inflates a layout, attaches it to
 * the parent holder and shows one of two tag views depending on whether the sender is the current
 * user. It then takes one of three paths: risk-flagged messages get a fixed-size placeholder,
 * sticker content is drawn from FaceManager bitmaps, and other content is loaded as a network
 * image whose failures later swap in a placeholder. The private size helpers all write into and
 * return the image view's existing layout params.
 */
package com.lanvozo.common.helper.receiveImage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanvozo.common.ModuleApplication
import com.lanvozo.common.R
import com.lanvozo.common.utils.ChatImageLoadListener
import com.lanvozo.common.utils.loadChatImage
import com.lanvozo.common.utils.singleclick.onSingleClick
import com.jeremyliao.liveeventbus.LiveEventBus
import com.makeramen.roundedimageview.RoundedImageView
import com.tencent.qcloud.tim.uikit.component.face.FaceManager
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

object CustomReceiveImageTIMUIController {

    /**
     * Pixel length given to the longer side of a sized image in getImageParams, so smaller images
     * are scaled up to it too.
     */
    private const val DEFAULT_MAX_SIZE = 540

    @JvmStatic
    fun onDraw(parent: ICustomMessageViewGroup, data: CustomReceiveImageMessage, position: Int,
               onItemLongClickListener: MessageLayout.OnItemLongClickListener?, info: MessageInfo?) {
        // Inflated without a parent because addMessageContentView attaches it to the holder on the
        // next line.
        val rootView = LayoutInflater.from(ModuleApplication.getInstance())
            .inflate(R.layout.layout_custom_message_receive_image, null, false)
        parent.addMessageContentView(rootView)
        val contentImage = rootView.findViewById<RoundedImageView>(R.id.content_image_iv)
        val tvShow1 = rootView.findViewById<TextView>(R.id.tv_tag_show1)
        val tvShow2 = rootView.findViewById<TextView>(R.id.tv_tag_show2)

        // A null info counts as not self, so tvShow2 is shown.
        if (info?.isSelf == true) {
            tvShow1.visibility = View.VISIBLE
            tvShow2.visibility = View.GONE
        } else {
            tvShow1.visibility = View.GONE
            tvShow2.visibility = View.VISIBLE
        }

        val riskImagePlaceholder = rootView.findViewById<View>(R.id.risk_image_placeholder)

        // 统一处理 风控图片占位图和加载失败图片占位图
        val showRiskImagePlaceholder = {
            contentImage.layoutParams = getRiskImageParams(contentImage.layoutParams)
            contentImage.visibility = View.INVISIBLE
            riskImagePlaceholder.visibility = View.VISIBLE
            riskImagePlaceholder.setOnClickListener(null)
            tvShow1.visibility = View.GONE
            tvShow2.visibility = View.GONE
            rootView.setOnClickListener(null)
        }

        // Unlike the risk placeholder, this keeps the tag views and the click listener and shows
        // the failure drawable in a 120 by 160 portrait box.
        val showLoadFailedImagePlaceholder = {
            contentImage.layoutParams = getLoadFailedImageParams(contentImage.layoutParams)
            contentImage.setImageResource(R.drawable.ic_chat_image_load_failed)
            contentImage.visibility = View.VISIBLE
            riskImagePlaceholder.visibility = View.GONE
        }

        // 设置图片
        val msg = info?.timMessage
        // A null info or message counts as not flagged.
        val containsRiskImage = msg?.hasRiskContent() == true
        // Flagged images get the fixed 160 by 120 box whatever imgWidth and imgHeight say.
        val imageParams = if (containsRiskImage) {
            // 风控图片占位图大小
            getRiskImageParams(contentImage.layoutParams)
        } else {
            getImageParams(contentImage.layoutParams, data)
        }
        contentImage.layoutParams = imageParams

        if (containsRiskImage) {
            showRiskImagePlaceholder()
        } else if (data.content.contains("|pic_biaoq")) {
            riskImagePlaceholder.visibility = View.GONE
            val split = data.content.split("|")
            val faceGroupId = split[0].toIntOrNull()
            val bitmap = if (faceGroupId == null) null else FaceManager.getCustomBitmap(faceGroupId, split[1])
            if (null == bitmap) {
                contentImage.setImageResource(R.drawable.ic_dynamic_default)
            } else {
                contentImage.setImageBitmap(bitmap)
            }
        } else {
            riskImagePlaceholder.visibility = View.GONE
            // A click posts the content string on the "clickMessagePicture" bus.
            rootView.onSingleClick {
                LiveEventBus.get("clickMessagePicture", String::class.java).post(data.content)
            }
            // 支持加载HTTP请求失败、图片加载失败的监听回调
            loadChatImage(ModuleApplication.getInstance(), contentImage, data.content, R.drawable.ic_chat_image_load_failed,
                object : ChatImageLoadListener {
                    override fun onHttpError(statusCode: Int) {
                        // An HTTP error is shown like a flagged image. post queues the view change
                        // on the view's UI thread.
                        contentImage.post { showRiskImagePlaceholder() }
                    }

                    override fun onLoadFailed() {
                        contentImage.post { showLoadFailedImagePlaceholder() }
                    }
                })
        }

        rootView.setOnLongClickListener {
            onItemLongClickListener?.onMessageLongClick(it, position, info)
            // The long press is consumed, so releasing it does not also fire the click listener.
            true
        }
    }

    /**
     * Mutates the passed params in place and returns the same object, as do the other two helpers.
     */
    private fun getRiskImageParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        params.width = ModuleApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_160) // 宽度为高度的4/3
        params.height = ModuleApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_120)
        return params
    }

    private fun getLoadFailedImageParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        params.width = ModuleApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_120) // 宽度为高度的3/4
        params.height = ModuleApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_160)
        return params
    }

    /**
     * With 1080 by 720 the width is 540 and the height is 540*720/1080 = 360. With 720 by 1080 the
     * result is 360 by 540. A square image takes the else branch and becomes 540 by 540. If either
     * dimension is 0, the layout's own params are kept.
     */
    private fun getImageParams(params: ViewGroup.LayoutParams, data: CustomReceiveImageMessage): ViewGroup.LayoutParams {
        // 无法获取到长宽信息
        if (data.imgWidth == 0.0 || data.imgHeight == 0.0) {
            // use default params
        } else {
            if (data.imgWidth > data.imgHeight) {   // 宽大于高的情况下，使用满宽540，高随宽度等比例变换
                params.width = DEFAULT_MAX_SIZE
                // toInt truncates, so 540*100/1000 = 54.0 gives 54 and fractions are dropped.
                params.height = (DEFAULT_MAX_SIZE * data.imgHeight / data.imgWidth).toInt()
            } else {    // 宽小于等于高的情况下，使用满高540，宽随高度等比例变换
                params.width = (DEFAULT_MAX_SIZE * data.imgWidth / data.imgHeight).toInt()
                params.height = DEFAULT_MAX_SIZE
            }
        }
        return params
    }
}
