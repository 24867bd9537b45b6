// Stand-in for the Tencent IM SDK type V2TIMMessageManager (an in-memory IM cloud).
package com.tencent.imsdk.v2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    public static final int V2TIM_RECEIVE_MESSAGE = 0, V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) { listeners.remove(listener); }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) { return createCustomMessage(data, null, null); }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        m.customElem = new V2TIMCustomElem(data, description, extension);
        return m;
    }

    /** Null when the file is missing. */
    public V2TIMMessage createImageMessage(String imagePath) {
        if (imagePath == null || !new File(imagePath).isFile()) return null;
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        m.imageElem = new V2TIMImageElem(imagePath);
        return m;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        m.soundElem = new V2TIMSoundElem(soundPath, duration);
        return m;
    }

    /**
     * Only one-to-one sends work in this stub: a non-empty groupID is rejected with ERR_PARAM,
     * where the real SDK sends to that group, and priority and offlinePushInfo are ignored, so no
     * offline push is made.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMCloud.call(callback, u -> {
            if (groupID != null && !groupID.isEmpty()) throw new V2TIMCloud.Err(V2TIMCloud.ERR_PARAM);
            V2TIMCloud.send(u, receiver, message, onlineUserOnly);
            return message;
        });
        return message.msgID;
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMMessage> h = u.hist.getOrDefault(userID, Collections.emptyList()), out = new ArrayList<>();
            int end = h.size();
            if (lastMsg != null) {
                end = 0;
                for (int k = 0; k < h.size(); k++) if (h.get(k).msgID.equals(lastMsg.msgID)) end = k;
            }
            for (int k = end - 1; k >= 0 && out.size() < count; k--) out.add(h.get(k));
            return out;
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            V2TIMCloud.markRead(u, userID);
            return null;
        });
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            u.hist.remove(userID);
            V2TIMConversation c = u.convs.get(userID);
            if (c != null) {
                c.lastMessage = null;
                c.unreadCount = 0;
                V2TIMCloud.changed(u, c, false);
            }
            return null;
        });
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            for (String id : userIDList) u.opts.put(id, opt);
            return null;
        });
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMReceiveMessageOptInfo> out = new ArrayList<>();
            for (String id : userIDList) out.add(new V2TIMReceiveMessageOptInfo(id, u.opts.getOrDefault(id, V2TIM_RECEIVE_MESSAGE)));
            return out;
        });
    }
}
