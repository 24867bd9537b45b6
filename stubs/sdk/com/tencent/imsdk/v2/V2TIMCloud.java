// Stand-in only, no Tencent IM SDK type of this name: the in-memory IM cloud behind the com.tencent.imsdk.v2 stand-ins, and second clients (other users) for tests and the start harness.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class V2TIMCloud {
    static final int ERR_NOT_LOGGED_IN = 6014, ERR_PARAM = 6017, ERR_NO_USER = 20003, ERR_BLOCKED = 20007;
    static final Object LOCK = new Object();
    static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Client> clients = new HashMap<>();
    private static long seq;

    private V2TIMCloud() {}

    /** Another user, online in the same cloud (created with its user when missing). */
    public static Client client(String userID) {
        synchronized (LOCK) {
            user(userID);
            return clients.computeIfAbsent(userID, Client::new);
        }
    }

    /** Forgets every user, client and app listener and logs the app out. */
    public static void reset() {
        synchronized (LOCK) {
            users.clear();
            clients.clear();
            seq = 0;
            V2TIMManager.getInstance().loginUser = null;
            V2TIMManager.getMessageManager().listeners.clear();
            V2TIMManager.getConversationManager().listeners.clear();
        }
    }

    public static final class Client {
        public final String userID;
        /** Messages delivered to this user (its own copies), oldest first. */
        public final List<V2TIMMessage> received = new CopyOnWriteArrayList<>();
        /** Optional; called on the main thread like the app's listeners. */
        public volatile V2TIMAdvancedMsgListener listener;

        Client(String userID) { this.userID = userID; }

        public Client setProfile(String nickName, String faceUrl, int gender) {
            synchronized (LOCK) {
                V2TIMUserFullInfo i = user(userID).info;
                i.nickName = nickName;
                i.faceUrl = faceUrl;
                i.gender = gender;
            }
            return this;
        }

        /** Returns 0 or the error code (20007: blocked by the receiver, 20003: no such user). */
        public int send(String toUserID, V2TIMMessage message) {
            synchronized (LOCK) {
                try {
                    V2TIMCloud.send(user(userID), toUserID, message, false);
                    // Sent for the app's user from elsewhere (the server): his app gets his copy, as IM syncs his devices.
                    if (userID.equals(V2TIMManager.getInstance().loginUser)) msgEvent(user(userID), message, null);
                    return 0;
                } catch (Err e) {
                    return e.code;
                }
            }
        }

        public int sendText(String toUserID, String text) {
            return send(toUserID, V2TIMManager.getMessageManager().createTextMessage(text));
        }

        public int sendCustom(String toUserID, byte[] data, String description, byte[] extension) {
            return send(toUserID, V2TIMManager.getMessageManager().createCustomMessage(data, description, extension));
        }

    }

    static final class User {
        final String id;
        final V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        final Map<String, V2TIMConversation> convs = new HashMap<>();
        final Map<String, List<V2TIMMessage>> hist = new HashMap<>();
        final Set<String> friends = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        final Map<String, String> remarks = new HashMap<>();
        final Map<String, Integer> opts = new HashMap<>();
        long reportedTotal;

        User(String id) {
            this.id = id;
            info.userID = id;
        }

        long unread() {
            long n = 0;
            for (V2TIMConversation c : convs.values()) n += c.unreadCount;
            return n;
        }

        V2TIMConversation conv(String conversationID) {
            V2TIMConversation c = convs.get(peer(conversationID));
            if (c == null) throw new Err(ERR_PARAM);
            return c;
        }
    }

    static final class Err extends RuntimeException {
        final int code;

        Err(int code) {
            super(desc(code));
            this.code = code;
        }
    }

    interface Op<T> {
        T run(User me);
    }

    static User user(String id) { return users.computeIfAbsent(id, User::new); }

    static String peer(String conversationID) {
        // Only one-to-one "c2c_" IDs are accepted. A "group_" conversation ID fails here with the
        // parameter error, while the Tencent IM SDK also serves group conversations.
        if (conversationID == null || !conversationID.startsWith("c2c_")) throw new Err(ERR_PARAM);
        return conversationID.substring(4);
    }

    static String desc(int code) {
        switch (code) {
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_NO_USER: return "no such user";
            case ERR_BLOCKED: return "blocked by the receiver";
            default: return "invalid parameter";
        }
    }

    /** Runs op as the app's logged-in user and answers the callback on the main thread. */
    static <T> void call(V2TIMValueCallback<T> cb, Op<T> op) {
        T value = null;
        int code = 0;
        synchronized (LOCK) {
            try {
                User me = users.get(V2TIMManager.getInstance().loginUser);
                if (me == null) throw new Err(ERR_NOT_LOGGED_IN);
                value = op.run(me);
            } catch (Err e) {
                code = e.code;
            }
        }
        done(cb, code, value);
    }

    static <T> void call(V2TIMCallback cb, Op<T> op) {
        call(cb == null ? null : new V2TIMValueCallback<T>() {
            @Override public void onSuccess(T o) { cb.onSuccess(); }
            @Override public void onError(int code, String desc) { cb.onError(code, desc); }
        }, op);
    }

    static <T> void done(V2TIMValueCallback<T> cb, int code, T value) {
        if (cb != null) post(() -> {
            if (code == 0) cb.onSuccess(value);
            else cb.onError(code, desc(code));
        });
    }

    static void done(V2TIMCallback cb, int code) {
        if (cb != null) post(() -> {
            if (code == 0) cb.onSuccess();
            else cb.onError(code, desc(code));
        });
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static void send(User s, String to, V2TIMMessage m, boolean onlineOnly) {
        User r = users.get(to);
        if (r == null) throw new Err(ERR_NO_USER);
        if (r.black.contains(s.id)) throw new Err(ERR_BLOCKED);
        if (m.msgID == null) m.msgID = "msg-" + (++seq);
        m.sender = s.id;
        m.userID = to;
        m.self = true;
        m.timestamp = System.currentTimeMillis() / 1000;
        V2TIMMessage c = m.receivedCopy();
        if (!onlineOnly) {
            store(s, to, m, false);
            store(r, s.id, c, true);
        }
        msgEvent(r, c, null);
    }

    private static void store(User u, String peer, V2TIMMessage m, boolean in) {
        u.hist.computeIfAbsent(peer, k -> new ArrayList<>()).add(m);
        V2TIMConversation c = u.convs.get(peer);
        boolean isNew = c == null;
        if (isNew) u.convs.put(peer, c = new V2TIMConversation(peer));
        if (!m.excludedFromLastMessage) c.lastMessage = m;
        if (in && !m.excludedFromUnreadCount) c.unreadCount++;
        c.orderKey = ++seq;
        changed(u, c, isNew);
    }

    /** Clears u's unread with peer, marks u's received messages read on the peer's side and sends it a receipt. */
    static void markRead(User u, String peer) {
        User p = users.get(peer);
        if (p == null) throw new Err(ERR_NO_USER);
        V2TIMConversation c = u.convs.get(peer);
        if (c != null && c.unreadCount > 0) {
            c.unreadCount = 0;
            changed(u, c, false);
        }
        for (V2TIMMessage m : p.hist.getOrDefault(u.id, Collections.emptyList())) if (m.self) m.peerRead = true;
        msgEvent(p, null, new V2TIMMessageReceipt(u.id, System.currentTimeMillis() / 1000));
    }

    /** What u sees of a conversation: remark, else nickname, else user ID as the name. */
    static V2TIMConversation view(User u, V2TIMConversation c) {
        V2TIMConversation v = new V2TIMConversation(c.userID);
        v.lastMessage = c.lastMessage;
        v.unreadCount = c.unreadCount;
        v.pinned = c.pinned;
        v.orderKey = c.orderKey;
        User p = users.get(c.userID);
        String remark = u.remarks.get(c.userID), nick = p == null ? null : p.info.nickName;
        v.showName = remark != null && !remark.isEmpty() ? remark : nick != null && !nick.isEmpty() ? nick : c.userID;
        v.faceUrl = p == null ? null : p.info.faceUrl;
        return v;
    }

    static void changed(User u, V2TIMConversation c, boolean isNew) {
        List<V2TIMConversation> list = new ArrayList<>();
        list.add(view(u, c));
        convEvent(u, l -> {
            if (isNew) l.onNewConversation(list);
            else l.onConversationChanged(list);
        });
        total(u);
    }

    static void total(User u) {
        long t = u.unread();
        if (t == u.reportedTotal) return;
        u.reportedTotal = t;
        convEvent(u, l -> l.onTotalUnreadMessageCountChanged(t));
    }

    /** Conversation events reach the app's listeners while u is the app's logged-in user. */
    static void convEvent(User u, Consumer<V2TIMConversationListener> f) {
        if (!u.id.equals(V2TIMManager.getInstance().loginUser)) return;
        post(() -> {
            for (V2TIMConversationListener l : V2TIMManager.getConversationManager().listeners) f.accept(l);
        });
    }

    private static void msgEvent(User u, V2TIMMessage m, V2TIMMessageReceipt r) {
        Client c = clients.get(u.id);
        if (c != null && m != null) c.received.add(m);
        boolean app = u.id.equals(V2TIMManager.getInstance().loginUser);
        post(() -> {
            List<V2TIMAdvancedMsgListener> ls = new ArrayList<>();
            if (c != null && c.listener != null) ls.add(c.listener);
            if (app) ls.addAll(V2TIMManager.getMessageManager().listeners);
            for (V2TIMAdvancedMsgListener l : ls) {
                if (m != null) l.onRecvNewMessage(m);
                else l.onRecvC2CReadReceipt(new ArrayList<>(Collections.singletonList(r)));
            }
        });
    }
}
