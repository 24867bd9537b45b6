// Stand-in for the backend's account endpoints.
package com.lanvozo.stub;

import java.util.HashMap;
import java.util.Map;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(BackendServer s) {
        s.route("User/MyInfo", call -> myInfo(call.user()));
    }

    static Map<String, Object> myInfo(Store.User u) {
        Map<String, Object> m = new HashMap<>();
        m.put("userId", u.userId);
        m.put("sex", u.sex);
        m.put("nickName", u.nickName);
        m.put("headPortrait", u.headPortrait);
        m.put("isReal", u.isReal);
        m.put("lvMember", u.lvMember);
        m.put("status", u.status);
        return m;
    }
}
