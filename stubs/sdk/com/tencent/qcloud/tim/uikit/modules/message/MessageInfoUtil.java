// Stand-in for the old TUIKit UI kit's message builders over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static MessageInfo buildCustomMessage(String data, String description, byte[] extension) {
        return TIMMessage2MessageInfo(V2TIMManager.getMessageManager()
                .createCustomMessage(data.getBytes(StandardCharsets.UTF_8), description, extension));
    }

    /** Null when the file is missing; compressed is not used here. */
    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        V2TIMMessage m = V2TIMManager.getMessageManager().createImageMessage(uri.getPath());
        return m == null ? null : TIMMessage2MessageInfo(m);
    }

    /** A voice message; [path] is the recording's file or address, [duration] its seconds. */
    public static MessageInfo buildAudioMessage(String path, int duration) {
        return TIMMessage2MessageInfo(V2TIMManager.getMessageManager().createSoundMessage(path, duration));
    }

    public static MessageInfo TIMMessage2MessageInfo(V2TIMMessage m) {
        String extra;
        switch (m.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT: extra = m.getTextElem().getText(); break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM: extra = m.getCustomElem().getDescription(); break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE: extra = "[图片]"; break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND: extra = "[语音] " + m.getSoundElem().getDuration() + "\""; break;
            default: extra = "";
        }
        return new MessageInfo(m, extra == null ? "" : extra);
    }
}
