// Stand-in for the backend's account endpoints: SMS codes, logins, binding, profile, cities, version.
package com.lanvozo.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class LoginRoutes {
    private static final Random RANDOM = new Random();
    private LoginRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;
        s.route("User/MyInfo", call -> myInfo(call.user()));
        s.route("Common/SendSms", call -> {
            String mobile = call.str("mobile");
            if (!mobile.matches("1\\d{10}")) throw new BackendServer.ApiError(400, "手机号格式不正确");
            st.smsOutbox.add(new String[] {mobile, String.format("%04d", RANDOM.nextInt(10000))});
            return mobile;
        });
        s.route("User/Login", call -> {
            String mobile = checkCode(st, call.str("mobile"), call.str("code"));
            Store.User u = st.userByMobile(mobile);
            if (u == null) {
                u = st.newUser();
                u.mobile = mobile;
            }
            return session(s, u);
        });
        s.route("User/OneClickLogin", call -> {
            throw new BackendServer.ApiError(400, "一键登录校验失败");  // the carrier stand-in issues no tokens
        });
        s.route("User/WeChatLogin", call -> {
            String openid = st.wechatCodes.remove(call.str("code"));
            if (openid == null) throw new BackendServer.ApiError(400, "微信授权失败");
            Store.User u = byOpenid(st, 0, openid);
            if (u == null) {
                u = st.newUser();
                u.wxOpenid = openid;
            }
            return session(s, u);
        });
        s.route("User/ThirdLogin", call -> {
            Store.User u = byOpenid(st, call.num("thirdType"), call.str("thirdId"));
            Map<String, Object> m = new HashMap<>();
            m.put("isFirst", u == null ? 1 : 0);
            if (u != null) m.put("loginResp", session(s, u));
            return m;
        });
        s.route("User/BindAccount", call -> {
            String mobile = checkCode(st, call.str("mobile"), call.str("code"));
            String openid = call.str("thirdId");
            if (openid.isEmpty() || byOpenid(st, call.num("thirdType"), openid) != null) throw new BackendServer.ApiError(400, "该账号已绑定");
            Store.User u = st.userByMobile(mobile);
            if (u == null) {
                u = st.newUser();
                u.mobile = mobile;
            }
            if (call.num("thirdType") == 1) u.qqOpenid = openid;
            else u.wxOpenid = openid;
            return session(s, u);
        });
        s.route("User/PerfectData", call -> {
            Store.User me = call.user();
            int sex = call.num("sex");
            String name = call.str("nickName").trim();
            if (sex != 1 && sex != 2) throw new BackendServer.ApiError(400, "请选择性别");
            if (name.isEmpty()) throw new BackendServer.ApiError(400, "请输入昵称");
            if (call.num("age") < 18) throw new BackendServer.ApiError(400, "未满18岁不能注册");
            String invite = call.str("inviteCode");
            if (!invite.isEmpty()) {
                Store.User inviter = st.users.values().stream().filter(u -> u.invitationCode.equals(invite)).findFirst().orElse(null);
                if (inviter == null || inviter == me) throw new BackendServer.ApiError(400, "邀请码不存在");
                me.inviterId = inviter.userId;
            }
            me.sex = sex;
            me.nickName = name;
            me.age = call.num("age");
            me.status = 1;
            return loginInfo(me);
        });
        s.route("Common/GetBaseCityList", call -> {
            int parent = call.num("parentId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String line : regions()) {
                int code = Integer.parseInt(line.substring(0, 6));
                if (parent != (code % 10000 == 0 ? 100000 : code % 100 == 0 ? code / 10000 * 10000 : code / 100 * 100)) continue;
                Map<String, Object> m = new HashMap<>();
                m.put("code", code);
                m.put("name", line.substring(7));
                m.put("level", String.valueOf(call.num("level")));
                list.add(m);
            }
            return list;
        });
        s.route("Common/GetNewVersion", call -> {
            st.version.privateDownUrl = s.url() + "file/app_" + st.version.innerVersion + ".apk";
            return st.version;
        });
    }

    private static List<String> regions;

    /** The app's region list ("code,name" lines, provinces under 100000), which the app's region names read too; read once. */
    private static synchronized List<String> regions() throws BackendServer.ApiError {
        if (regions == null) {
            try {
                regions = Files.readAllLines(Paths.get("src/main/assets/regions.csv"));
            } catch (IOException e) {
                throw new BackendServer.ApiError(500, e.toString());
            }
        }
        return regions;
    }

    /** The mobile, when [code] is the last one sent to it. */
    private static String checkCode(Store st, String mobile, String code) throws BackendServer.ApiError {
        for (int i = st.smsOutbox.size() - 1; i >= 0; i--) {
            String[] sms = st.smsOutbox.get(i);
            if (sms[0].equals(mobile)) {
                if (sms[1].equals(code)) return mobile;
                break;
            }
        }
        throw new BackendServer.ApiError(400, "验证码错误");
    }

    private static Store.User byOpenid(Store st, int thirdType, String openid) {
        for (Store.User u : st.users.values()) if (openid.equals(thirdType == 1 ? u.qqOpenid : u.wxOpenid)) return u;
        return null;
    }

    /** A new session for [u]; a banned user gets 10007 with the ban as JSON in the message. */
    private static Map<String, Object> session(BackendServer s, Store.User u) throws BackendServer.ApiError {
        if (!u.banReason.isEmpty()) {
            Map<String, Object> ban = new HashMap<>();
            ban.put("id", u.userId);
            ban.put("reason", u.banReason);
            ban.put("endTime", u.banEndTime);
            throw new BackendServer.ApiError(10007, s.gson.toJson(ban));
        }
        s.store.signIn(u);
        return loginInfo(u);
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
