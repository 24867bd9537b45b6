/*
 * Screens each send action from the chat input (voice, text, custom emoji) before anything is
 * sent. Each send method runs the same three checks in the same order: own sex is known (nonzero),
 * the partner's sex is known, and, only when mySex is 2, that userIsReal is 1 and userStatus is 2.
 * A failed check shows a toast and refetches data, or opens an authentication dialog, and the send
 * stops there. A send that passes writes its media fields onto the activity (mediaUri, duration,
 * mediaContent, image size) before it hands off to an upload or to prepareChatMessageSend. A
 * failed voice recording asks for the missing permissions instead.
 */
package com.lanvozo.message.ui

import android.Manifest
import com.lanvozo.common.helper.awardText.CustomAwardTextMessage
import com.lanvozo.common.support.myInfo
import com.lanvozo.common.widget.dialog.CompleteAuthenticationDialog
import com.lanvozo.common.widget.dialog.OpenPermissionDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tbruyelle.rxpermissions3.RxPermissions
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud_file.TecentQCloudUtils
import io.reactivex.rxjava3.functions.Consumer

class ChatSendMessageListener(private val activity: ChatActivity) : InputLayout.SendMessageListener {

    /**
     * Voice sends are uploaded first, with ChatSendAudioUploadCallback handling the upload result,
     * rather than being sent directly as a message.
     */
    override fun onSendAudio(audioRecordPath: String, duration: Int) {
        // A sex of 0 means the own profile is not loaded yet; requestGetMyInfo(true) refetches it,
        // and nothing is queued, so the user has to tap send again.
        if (activity.mySex == 0) {
            activity.showToast("暂未获取到数据，请稍后重试。")
            activity.mCommonViewModel.requestGetMyInfo(true)
            return
        }

        if (activity.otherSex == 0) {
            activity.showToast("暂未获取到数据，请稍后重试.")
            activity.retryCurrentChatUserData(false)
            return
        }

        // The dialog opens unless both values match; for example, userIsReal 1 with userStatus 1
        // still opens it. The dialog's result goes to ChatSendAudioAuthCallback.
        if (activity.mySex == 2 && (activity.userIsReal != 1 || activity.userStatus != 2)) {
            val completeAuthenticationDialog = CompleteAuthenticationDialog(
                activity.mContext
            ) { ChatSendAudioAuthCallback(activity).invoke(it) }
            completeAuthenticationDialog.show()
            return
        }

        // 语音消息发送
        activity.mediaUri = audioRecordPath
        activity.duration = duration
        activity.qiNiuType = 2
        val tencentQCloudUtils = TecentQCloudUtils.initTencentQCloud(activity)
        tencentQCloudUtils.upLoadFile(
            2,
            activity.mediaUri,
            ChatSendAudioUploadCallback(activity),
            2
        )
    }


    override fun onSendText(content: String) {
        if (activity.mySex == 0) {
            activity.showToast("暂未获取到数据，请稍后重试!")
            activity.mCommonViewModel.requestGetMyInfo(true)
            return
        }

        if (activity.otherSex == 0) {
            activity.showToast("暂未获取到数据，请稍后重试！")
            activity.retryCurrentChatUserData(false)
            return
        }

        if (activity.mySex == 2 && (activity.userIsReal != 1 || activity.userStatus != 2)) {
            val completeAuthenticationDialog = CompleteAuthenticationDialog(
                activity.mContext
            ) { ChatSendTextAuthCallback(activity).invoke(it) }
            completeAuthenticationDialog.show()
            return
        }

        // 获取对方消息单价（userBean 尚未初始化时视为没有价格）
        val userBean = try {
            activity.userBean
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        // The price is used only when the loaded bean belongs to the current partner (its userId
        // as text equals mChatInfo.id). A bean for another user, or a txt_chat_cost that is not
        // numeric, gives null.
        val price: Double? = if (userBean != null && userBean.userId.toString() == activity.mChatInfo.id) {
            userBean.txt_chat_cost?.toDoubleOrNull()
        } else null
        // Rejects a missing, infinite, NaN or negative price. For example, "abc" gives null and
        // "-1" gives -1.0, and both are rejected, while "0" passes.
        if (price == null || price.isInfinite() || price.isNaN() || price < 0) {
            activity.showToast("暂未获取到对方消息价格，请稍后重试")
            activity.retryCurrentChatUserData(false)
            return
        }

        // 发送文本消息
        activity.mediaContent = content

        // 男性用户或对方价格大于0时走付费发送，否则直接发送免费消息
        if (activity.mySex == 1 || price > 0) {
            activity.prepareChatMessageSend(1, activity.mediaContent)
        } else {
            // The free message carries zero fee fields, is serialized with the activity's gson as
            // the custom payload, and keeps the raw text as its description.
            val message = CustomAwardTextMessage()
            message.content = activity.mediaContent
            message.typea = "0"
            message.feegold = "0"
            message.sendUserID = myInfo.userId
            message.equality = "1"
            message.setIMAuditContent(activity.mediaContent)
            val info = MessageInfoUtil.buildCustomMessage(activity.gson.toJson(message), content, null)
            activity.publicSendMessage(info, false)
        }
    }

    override fun onSendCustomEmoji(groupIndex: Int, emoji: Emoji) {
        if (activity.mySex == 0) {
            activity.showToast("暂未获取到数据，请稍后重试~")
            activity.mCommonViewModel.requestGetMyInfo(true)
            return
        }

        if (activity.otherSex == 0) {
            activity.showToast("暂未获取到数据，请稍后重试~~")
            activity.retryCurrentChatUserData(false)
            return
        }

        if (activity.mySex == 2 && (activity.userIsReal != 1 || activity.userStatus != 2)) {
            val completeAuthenticationDialog = CompleteAuthenticationDialog(
                activity.mContext
            ) { ChatSendEmojiAuthCallback(activity).invoke(it) }
            completeAuthenticationDialog.show()
            return
        }

        // 自定义表情发送
        activity.imgWidth = 60
        activity.imgHeight = 60
        // Example: groupIndex 3 with filter "smile" gives "3|smile".
        activity.mediaContent = groupIndex.toString() + "|" + emoji.filter
        activity.prepareChatMessageSend(2, activity.mediaContent, activity.imgWidth, activity.imgHeight)
    }

    override fun onVoiceFailByPermission() {
        // 权限关闭导致录制音频失败
        val rxPermissions = RxPermissions(activity)
        val request = rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
        // RxPermissions emits a single combined result for all three permissions. A grant posts
        // null on the "getSDPermission" bus, and a denial opens OpenPermissionDialog.
        request.subscribe(Consumer { granted ->
            if (granted) {
                // 权限已开启
                LiveEventBus.get<Any>("getSDPermission").post(null)
            }
            if (!granted) {
                // 权限被关闭
                val openPermissionDialog = OpenPermissionDialog(
                    activity,
                    "应用需要读取储存卡权限，存储应用配置信息"
                ) { ChatStoragePermissionCallback(activity).invoke(it) }
                openPermissionDialog.show()
            }
        })
    }
}
