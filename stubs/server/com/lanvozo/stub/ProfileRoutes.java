// Stand-in for the backend's profile endpoints: another user's page (photos, prices, place, follow state), follows,
// reports, how long a profile was looked at, a user's dynamics.
package com.lanvozo.stub;

import static com.lanvozo.stub.HomeRoutes.map;
import static com.lanvozo.stub.HomeRoutes.target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProfileRoutes {
    static final int PAGE = 10;

    /** A post: pictures, or a video (type 3) shown by its cover. */
    public static final class Dynamic {
        public int id, userId, type;
        public String content = "", coverUrl = "";
        public final List<String> images = new ArrayList<>();
        public long time = System.currentTimeMillis();
    }

    public static final class Data {
        public final List<Dynamic> dynamics = new CopyOnWriteArrayList<>();
        /** Reports: {reporter id, reported id, reason}. */
        public final List<Object[]> reports = new CopyOnWriteArrayList<>();
        /** Profiles looked at: {viewer id, viewed id, seconds}. */
        public final List<int[]> interests = new CopyOnWriteArrayList<>();
        private final AtomicInteger nextId = new AtomicInteger();

        /** A new post of [user], as the user's app would publish it. */
        public Dynamic post(Store.User user, String content, int type, String... images) {
            Dynamic d = new Dynamic();
            d.id = nextId.incrementAndGet();
            d.userId = user.userId;
            d.content = content;
            d.type = type;
            d.images.addAll(List.of(images));
            if (type == 3 && images.length > 0) d.coverUrl = images[0];
            dynamics.add(d);
            return d;
        }
    }

    private ProfileRoutes() {
    }

    static void register(BackendServer s) {
        Data data = s.store.profile;
        s.route("User/HisPage", call -> {
            Store.User me = call.user(), u = target(s, call);
            return map("userId", u.userId, "nickName", u.nickName, "headPortrait", u.headPortrait, "sex", u.sex, "age", u.age,
                    "isFollow", me.follows.contains(u.userId) ? 1 : 0, "isFans", u.follows.contains(me.userId) ? 1 : 0,
                    "audioUrl", u.audioUrl, "videoUrl", u.videoUrl, "videoPrice", u.videoPrice, "resource", u.resource,
                    "province", u.province, "city", u.city, "area", u.area, "txt_chat_cost", HomeRoutes.money(u.txtChatCost),
                    "isDwell", u.dwellCity.isEmpty() ? 0 : 1, "dwellCity", u.dwellCity);
        });
        s.route("User/SetFollow", call -> {
            Store.User me = call.user(), u = target(s, call);
            if (u == me) throw new BackendServer.ApiError(500, "不能关注自己");
            if (call.num("type") == 1) me.follows.add(u.userId);
            else me.follows.remove(u.userId);
            long fans = s.store.users.values().stream().filter(x -> x.follows.contains(u.userId)).count();
            return map("follow", me.follows.size(), "fans", fans);
        });
        s.route("User/Report", call -> {
            Store.User me = call.user(), u = target(s, call);
            if (call.str("content").isEmpty()) throw new BackendServer.ApiError(500, "请选择举报原因");
            data.reports.add(new Object[]{me.userId, u.userId, call.str("content")});
            return map("id", data.reports.size());
        });
        s.route("User/CreateInterest", call -> {
            Store.User me = call.user(), u = target(s, call);
            data.interests.add(new int[]{me.userId, u.userId, call.num("seconds")});
            return map("seconds", call.num("seconds"));
        });
        s.route("Dynamic/UserDynamicList", call -> {
            call.user();
            Store.User u = target(s, call);
            List<Dynamic> mine = new ArrayList<>();
            for (Dynamic d : data.dynamics) if (d.userId == u.userId) mine.add(0, d);
            List<Object> list = new ArrayList<>();
            int from = Math.max(call.num("pageIndex") - 1, 0) * PAGE;
            for (Dynamic d : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size()))) {
                list.add(map("id", d.id, "userId", u.userId, "headPortrait", u.headPortrait, "nickName", u.nickName,
                        "timeStr", (System.currentTimeMillis() - d.time) / 60_000 + "分钟前", "content", d.content, "coverUrl", d.coverUrl,
                        "lvMember", u.lvMember, "status", u.status, "isReal", u.isReal, "onlineState", u.token.isEmpty() ? 0 : 1,
                        "age", u.age, "sex", u.sex, "type", d.type, "images", d.images));
            }
            return map("list", list);
        });
    }
}
