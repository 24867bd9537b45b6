/*
 * Holds a received-image custom chat message: a content string, pixel width and height, a version
 * from TUIKitConstants, and audit type and content fields. toString prints every field.
 */
package com.lanvozo.common.helper.receiveImage

import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants

class CustomReceiveImageMessage {
    @JvmField
    var businessID: String = "receive_image"
    var content: String = ""
    var imgWidth: Double = 0.0
    var imgHeight: Double = 0.0
    @JvmField
    var version: Int = TUIKitConstants.version
    var IMAuditContentType: String = "Image"
    var IMAuditContent: String = content

    override fun toString(): String {
        return "CustomReceiveImageMessage(businessID='$businessID', content='$content', imgWidth=$imgWidth, imgHeight=$imgHeight, version=$version, IMAuditContentType='$IMAuditContentType', IMAuditContent='$IMAuditContent')"
    }
}
