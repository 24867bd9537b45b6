/*
 * Turns a picker result into an image message from the first item's compressed path. If the
 * billing flow applies, the width, height and upload type are stored on the activity and the file
 * is uploaded, and ImageUploadCallback sends it later; otherwise the local file is sent straight
 * away.
 */
package com.lanvozo.message.ui

import android.net.Uri

import com.luck.picture.lib.entity.LocalMedia
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.PrivateMessageBillingPolicy
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud_file.TecentQCloudUtils

import java.io.File

internal class MediaSelectHandler(
    private val activity: ChatActivity
) : (List<LocalMedia>) -> Unit {
    override fun invoke(result: List<LocalMedia>) {
        // An empty result list throws IndexOutOfBoundsException.
        val media = result[0]
        activity.mediaUri = media.compressPath
        if (PrivateMessageBillingPolicy.shouldUseBillingFlow(activity.mChatInfo.type == 1, activity.bothIsFocus)) {
            activity.imgWidth = media.width
            activity.imgHeight = media.height
            activity.qiNiuType = 3
            TecentQCloudUtils.initTencentQCloud(activity)
                .upLoadFile(2, activity.mediaUri, ImageUploadCallback(activity), 1)
        } else {
            val msgInfo = MessageInfoUtil.buildImageMessage(
                Uri.fromFile(File(activity.mediaUri)),
                true
            )
            activity.publicSendMessage(msgInfo, false)
        }
    }
}
