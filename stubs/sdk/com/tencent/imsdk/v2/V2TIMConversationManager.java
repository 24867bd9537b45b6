// Stand-in for the Tencent IM SDK type V2TIMConversationManager (an in-memory IM cloud).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** The old single-listener API: replaces every listener (null leaves none). */
    public void setConversationListener(V2TIMConversationListener listener) {
        listeners.clear();
        addConversationListener(listener);
    }

    /** Pinned first, then newest activity first. nextSeq is the offset of the next page, 0 once finished. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMConversation> all = new ArrayList<>(u.convs.values());
            all.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.orderKey, a.orderKey));
            int from = (int) Math.max(0, Math.min(nextSeq, all.size())), to = Math.min(all.size(), from + Math.max(count, 0));
            V2TIMConversationResult r = new V2TIMConversationResult();
            for (V2TIMConversation c : all.subList(from, to)) r.conversationList.add(V2TIMCloud.view(u, c));
            r.finished = to >= all.size();
            r.nextSeq = r.finished ? 0 : to;
            return r;
        });
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        // A group conversation ID fails here with the parameter error from peer, unlike the SDK. A
        // one-to-one ID with no messages yet also fails, because conv finds nothing.
        V2TIMCloud.call(callback, u -> V2TIMCloud.view(u, u.conv(conversationID)));
    }

    /** Deletes the conversation with its messages. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            String peer = V2TIMCloud.peer(conversationID);
            if (u.convs.remove(peer) != null) {
                u.hist.remove(peer);
                List<String> ids = new ArrayList<>();
                ids.add(conversationID);
                V2TIMCloud.convEvent(u, l -> l.onConversationDeleted(ids));
                V2TIMCloud.total(u);
            }
            return null;
        });
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            V2TIMConversation c = u.conv(conversationID);
            c.pinned = isPinned;
            V2TIMCloud.changed(u, c, false);
            return null;
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMCloud.call(callback, V2TIMCloud.User::unread);
    }

    /** "" clears every conversation; the whole count is cleared (timestamp and sequence are not used). */
    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence,
                                                    V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            if (conversationID == null || conversationID.isEmpty()) {
                for (V2TIMConversation c : new ArrayList<>(u.convs.values())) if (c.unreadCount > 0) V2TIMCloud.markRead(u, c.userID);
            } else V2TIMCloud.markRead(u, u.conv(conversationID).userID);
            return null;
        });
    }
}
