// Stand-in for the backend's home endpoints: banners, the activity notice, the entries' counts, the user lists,
// greetings, the dial check of a preferential call, gold balances, recharge packages and orders (payments answer unpaid).
package com.lanvozo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class HomeRoutes {
    static final int PAGE = 10;
    /** What a male greeting costs, in gold. */
    public static final double SAY_HELLO_PRICE = 10;
    /** Gold packages: id, price (yuan), gold, saleType (3 = the first-recharge offer). */
    static final double[][] PACKAGES = {{1, 6, 60, 3}, {2, 30, 300, 1}, {3, 98, 1000, 1}};

    private HomeRoutes() {
    }

    static void register(BackendServer s) {
        s.store.files.put("banner-newcomer.png", solidPng(0xFFFF2B5E));
        s.route("Common/BannerList", call -> {
            call.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> banner : s.store.banners) {
                if (banner.get("type").equals(call.num("type"))) {
                    Map<String, Object> b = new LinkedHashMap<>(banner);   // stored links are relative to this server
                    b.put("imageUrl", s.url() + b.get("imageUrl"));
                    b.put("jumpLink", s.url() + b.get("jumpLink"));
                    out.add(b);
                }
            }
            return out;
        });
        s.route("Home/ActivityInfo", call -> {
            call.user();
            Map<String, Object> notice = new LinkedHashMap<>(s.store.notice);
            notice.put("activityUrl", s.url() + notice.get("activityUrl"));
            return notice;
        });
        s.route("Home/Number", call -> {
            Store.User me = call.user();
            int video = 0, voice = 0, online = 0;
            for (Store.User u : s.store.users.values()) {
                if (u == me || u.token.isEmpty()) continue;
                online++;
                if (u.videoPrice > 0) video++;
                if (u.voicePrice > 0) voice++;
            }
            return map("videoNum", video, "voiceNum", voice, "taskNum", online);
        });
        s.route("Home/PeopleNearby", call -> {
            Store.User me = call.user();
            int sex = call.num("sex");
            Set<Integer> shown = new HashSet<>();
            JsonElement start = call.body.get("startPosition");
            if (start != null && start.isJsonArray()) for (JsonElement e : start.getAsJsonArray()) shown.add(e.getAsInt());
            // Later pages leave out the users already shown and take the next ones.
            int page = shown.isEmpty() ? call.num("pageIndex") : 1;
            List<Object> list = new ArrayList<>();
            for (Store.User u : page(s, me, call, u -> u.sex == sex && !shown.contains(u.userId), page)) {
                list.add(map("userId", u.userId, "sex", u.sex, "age", u.age, "nickName", u.nickName, "headPortrait", u.headPortrait,
                        "videoPrice", u.videoPrice, "isSayHi", me.greeted.contains(u.userId) ? 1 : 0));
            }
            return map("list", list);
        });
        s.route("Home/PreferentialZoneUser", call -> {
            Store.User me = call.user();
            List<Object> list = new ArrayList<>();
            for (Store.User u : page(s, me, call, u -> u.preferentialVideoPrice > 0 && u.sex != me.sex, call.num("pageIndex"))) {
                list.add(map("userId", u.userId, "nickName", u.nickName, "headPortrait", u.headPortrait, "chatVideo", u.chatVideo,
                        "age", u.age, "isOnLine", u.token.isEmpty() ? 0 : 1, "videoPrice", u.videoPrice,
                        "preferentialVideoPrice", u.preferentialVideoPrice));
            }
            return map("list", list);
        });
        s.route("Task/ManSayHello", call -> {
            Store.User me = call.user(), to = target(s, call);
            if (!me.greeted.contains(to.userId)) {
                if (me.gold < SAY_HELLO_PRICE) throw new BackendServer.ApiError(30001, "金币不足，请先充值");
                me.gold -= SAY_HELLO_PRICE;
                me.greeted.add(to.userId);
            }
            return map("success", 1, "message", "");
        });
        s.route("Task/SayHello", call -> {
            Store.User me = call.user(), to = target(s, call);
            me.greeted.add(to.userId);
            // She sends the greeting herself, from this template.
            String template = s.gson.toJson(map("contentText", "你好呀，我是" + me.nickName + "，很高兴认识你~"));
            return map("success", 1, "message", "", "accostedTemplateDic", map("destUserId", String.valueOf(to.userId), "template", template));
        });
        s.route("Call/AVDialC2CPreferential", call -> {
            Store.User me = call.user(), to = target(s, call);
            // As the call room: a call card, else gold for a minute at the price of the type asked for (1 voice).
            double price = call.num("callType") == 1 ? to.voicePrice : to.preferentialVideoPrice;
            return map("status", me.chatCards > 0 || me.gold >= price ? 1 : 2, "voicePrice", to.voicePrice,
                    "videoPrice", to.preferentialVideoPrice, "cardCount", me.chatCards, "chatVideo", to.chatVideo);
        });
        s.route("Wallet/CheckBalanceGold", call -> map("data", money(call.user().gold)));
        s.route("Wallet/GoldQueryList", call -> {
            Store.User me = call.user();
            boolean paidBefore = s.store.orders.values().stream().anyMatch(o -> o.userId == me.userId && o.paid);
            List<Object> out = new ArrayList<>();
            // Type 1 is the gold packages; the first-recharge offer shows until a first payment.
            if (call.num("type") == 1) for (double[] p : PACKAGES) {
                out.add(map("id", (int) p[0], "price", p[1], "gold", (int) p[2], "saleType", (int) p[3],
                        "isShowSale", p[3] == 3 && !paidBefore ? 1 : 0));
            }
            return out;
        });
        s.route("Wallet/CreateOrder", call -> {
            Store.User me = call.user();
            double[] pkg = null;
            for (double[] p : PACKAGES) if (p[0] == call.num("id")) pkg = p;
            if (pkg == null) throw new BackendServer.ApiError(400, "套餐不存在");
            Store.Order o = new Store.Order();
            o.no = "R" + me.userId + "-" + (s.store.orders.size() + 1);
            o.userId = me.userId;
            o.packageId = (int) pkg[0];
            o.amount = pkg[1];
            o.payType = call.num("payType");
            s.store.orders.put(o.no, o);
            return map("data", o.no);
        });
        s.route("Pay/SubPay", call -> {
            Store.User me = call.user();
            Store.Order o = s.store.orders.get(call.str("merchantOrderNo"));
            if (o == null || o.userId != me.userId) throw new BackendServer.ApiError(400, "订单不存在");
            // The order goes to the payer's app; no payment reaches this stand-in, so it stays unpaid.
            return map("partnerid", "stand-in", "prepayid", "wx" + o.no, "noncestr", o.no,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "",
                    "body", "out_trade_no=" + o.no + "&total_amount=" + money(o.amount));
        });
    }

    static Store.User target(BackendServer s, BackendServer.Call call) throws BackendServer.ApiError {
        return s.store.user(call.num("userId"));
    }

    /** One page of the other users with a complete profile that [keep] accepts, in the asked age ranges. */
    static List<Store.User> page(BackendServer s, Store.User me, BackendServer.Call call, Predicate<Store.User> keep, int page) {
        List<Store.User> all = new ArrayList<>();
        for (Store.User u : s.store.users.values()) {
            if (u != me && u.status != -2 && keep.test(u) && inAges(call.body.get("ageQuery"), u.age)) all.add(u);
        }
        all.sort(Comparator.comparingInt(u -> u.userId));
        int from = Math.max(page - 1, 0) * PAGE;
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    /** No ranges: any age; else within one of them (ends included). */
    static boolean inAges(JsonElement ranges, int age) {
        if (ranges == null || !ranges.isJsonArray() || ranges.getAsJsonArray().size() == 0) return true;
        for (JsonElement e : ranges.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (age >= r.get("startAge").getAsInt() && age <= r.get("endAge").getAsInt()) return true;
        }
        return false;
    }

    static String money(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A plain placeholder picture: one solid colour. */
    static byte[] solidPng(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(360, 160, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, argb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
