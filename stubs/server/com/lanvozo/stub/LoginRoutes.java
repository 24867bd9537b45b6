// Stand-in for the backend's account endpoints.
package com.lanvozo.stub;

import java.util.HashMap;
import java.util.Map;

public final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(BackendServer s) {
        s.route("User/MyInfo", call -> myInfo(call.user()));
    }

    /** The session a login answers with. */
    public static Map<String, Object> loginInfo(Store.User u) {
        Map<String, Object> m = new HashMap<>();
        m.put("userId", u.userId);
        m.put("nickName", u.nickName);
        m.put("headPortrait", u.headPortrait);
        m.put("lvMember", u.lvMember);
        m.put("mobile", u.mobile);
        m.put("invitationCode", u.invitationCode);
        m.put("status", u.status);
        m.put("sex", u.sex);
        m.put("token", u.token);
        m.put("userSig", "sig-" + u.userId);
        return m;
    }

    public static Map<String, Object> myInfo(Store.User u) {
        Map<String, Object> m = new HashMap<>();
        m.put("userId", u.userId);
        m.put("sex", u.sex);
        m.put("nickName", u.nickName);
        m.put("headPortrait", u.headPortrait);
        m.put("isReal", u.isReal);
        m.put("lvMember", u.lvMember);
        m.put("status", u.status);
        m.put("remark", u.remark);
        m.put("expireTime", u.vipEnd);
        m.put("marksBalance", u.points);
        m.put("goldBalance", u.gold);
        m.put("preferentialZoneStatus", u.preferentialZoneStatus);
        return m;
    }
}
