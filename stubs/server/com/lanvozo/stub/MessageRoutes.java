// Stand-in for the backend's message-list endpoints: notice counts, online states, hiding from a user, user detail.
package com.lanvozo.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(BackendServer s) {
        s.route("Message/QueryMsgCount", call -> {
            Store.User me = call.user();
            Map<String, Object> m = new HashMap<>();
            m.put("messageCount", me.messageCount);
            m.put("interactMsgCount", me.interactMsgCount);
            return m;
        });
        s.route("User/GetUserOnlineList", call -> {
            Store.User me = call.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : call.str("userIds").split(",")) {
                if (!id.matches("\\d+")) continue;
                Store.User u = s.store.users.get(Integer.parseInt(id));
                boolean online = u != null && !u.token.isEmpty() && !u.hiddenFrom.contains(me.userId);
                Map<String, Object> m = new HashMap<>();
                m.put("userId", id);
                m.put("onlineState", online ? "1" : "0");
                m.put("isToItsHide", me.hiddenFrom.contains(Integer.parseInt(id)) ? "1" : "0");
                out.add(m);
            }
            return out;
        });
        s.route("User/SetToItsHide", call -> {
            Store.User me = call.user();
            if (call.num("userId") != me.userId) throw new BackendServer.ApiError(400, "参数错误");
            if (call.num("type") == 1) me.hiddenFrom.add(call.num("toUserId"));
            else me.hiddenFrom.remove(call.num("toUserId"));
            Map<String, Object> m = new HashMap<>();
            m.put("data", String.valueOf(call.num("type")));
            return m;
        });
        s.route("User/GetUserDetail", call -> {
            Store.User me = call.user();
            Store.User u = s.store.users.get(call.num("userId"));
            if (u == null) throw new BackendServer.ApiError(400, "用户不存在");
            Map<String, Object> m = new HashMap<>();
            m.put("userId", u.userId);
            m.put("nickName", u.nickName);
            m.put("headPortrait", u.headPortrait);
            m.put("sex", u.sex);
            m.put("age", u.age);
            m.put("province", u.province);
            m.put("city", u.city);
            m.put("area", u.area);
            m.put("txt_chat_cost", String.valueOf(u.txtChatCost));
            m.put("isFollow", me.follows.contains(u.userId) ? 1 : 0);
            m.put("isFans", u.follows.contains(me.userId) ? 1 : 0);
            return m;
        });
    }
}
