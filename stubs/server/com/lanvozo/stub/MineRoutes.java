// Stand-in for the backend's "mine" endpoints: counts, profile edits, preferential-zone status, VIP packages and
// orders (billing: every order stays unpaid), points withdrawal and exchange for gold, points bills, agreements and
// their pages (share/common.html?id=N).
package com.lanvozo.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MineRoutes {
    private MineRoutes() {
    }

    /** This area's data (Store.mine): the VIP catalogue, the points rules and points bills; VIP orders go to Store.orders. */
    public static final class Data {
        public final List<Map<String, Object>> setMeals = new CopyOnWriteArrayList<>(List.of(
                setMeal(1, "1个月", 30, 45, "推荐", "低至1元/天", 1),
                setMeal(2, "3个月", 78, 135, "超值", "立省57元", 0),
                setMeal(3, "12个月", 238, 540, null, "低至0.65元/天", 0)));
        public final List<Map<String, Object>> tags = new CopyOnWriteArrayList<>();
        public int pointsPerYuan = 10;
        public int goldPerPoint = 1;
        public final List<Double> withdrawMoney = new CopyOnWriteArrayList<>(List.of(10.0, 30.0, 50.0, 100.0));
        /** User id -> points bills, oldest first. */
        public final Map<Integer, List<Map<String, Object>>> bills = new ConcurrentHashMap<>();

        public Data() {
            for (String t : new String[] {"私信五折", "专属标识", "优先推荐", "查看访客", "免费视频卡", "每日金币", "高级筛选", "隐身访问"}) {
                tags.add(Map.of("tagImageUrl", "", "tagTitel", t, "tagText", "会员专享" + t));
            }
        }
    }

    private static Map<String, Object> setMeal(int id, String name, double price, double scribing, String tag, String desc, int isDefault) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("setMealName", name);
        m.put("price", price);
        m.put("scribingPrice", scribing);
        m.put("specialTag", tag);
        m.put("specialDescription", desc);
        m.put("isDefault", isDefault);
        return m;
    }

    /** Credits points to [u] with an income bill (what calls, gifts and tasks do). */
    public static void earnPoints(Store store, Store.User u, double marks, String title) {
        u.points += marks;
        bill(store.mine, u, 1, title, marks);
    }

    private static void bill(Data d, Store.User u, int type, String title, double marks) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("title", title);
        m.put("marks", marks);
        m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        d.bills.computeIfAbsent(u.userId, k -> new CopyOnWriteArrayList<>()).add(m);
    }

    static void register(BackendServer s) {
        s.route("Common/GetChatRatioConf", call -> {
            call.user();
            return s.store.chatRatio;
        });
        s.route("Common/GetAgreement", call -> {
            call.user();
            String[] agreement = s.store.agreements.get(call.str("code"));
            if (agreement == null) throw new BackendServer.ApiError(201, "协议不存在");
            String content = agreement[1];
            if (content.startsWith("share/")) content = s.url() + content;   // a page of this server
            return Map.of("code", call.str("code"), "content", content, "title", agreement[0]);
        });
        s.route("share/common.html", call -> {
            String[] a = s.store.agreements.get(call.str("id"));
            if (a == null || a[0].isEmpty()) throw new BackendServer.ApiError(201, "协议不存在");
            return new BackendServer.Raw("<html><head><meta charset=\"utf-8\"><title>" + a[0] + "</title></head><body><h1>" + a[0]
                    + "</h1>" + a[1] + "</body></html>");
        });
        Data d = s.store.mine;
        s.route("User/GetMyUserCount", call -> {
            Store.User me = call.user();
            long fans = s.store.users.values().stream().filter(u -> u.follows.contains(me.userId)).count();
            return Map.of("follow", me.follows.size(), "fans", fans, "appreciate", me.likes, "colloect", me.collects);
        });
        s.route("User/UpdateDetail", call -> {
            Store.User me = call.user();
            if (call.num("type") != 1 || call.str("value").isEmpty()) throw new BackendServer.ApiError(500, "资料无效");
            me.headPortrait = call.str("value");
            return Map.of("headPortrait", me.headPortrait);
        });
        s.route("User/SetPreferentialZoneStatus", call -> {
            Store.User me = call.user();
            int status = call.num("status");
            if (status == 1 && me.preferentialZoneStatus != 0) throw new BackendServer.ApiError(500, "已提交过申请");
            if (status == 0 && me.preferentialZoneStatus == 0) throw new BackendServer.ApiError(500, "尚未申请");
            me.preferentialZoneStatus = status == 1 ? 1 : 0;
            return Map.of("status", me.preferentialZoneStatus);
        });
        s.route("User/GetUserDataAnalysis", call -> {
            Store.User me = call.user();
            return Map.of("status", me.sex == 2 && me.isReal == 1 && me.status == 2 ? "1" : "0");
        });
        s.route("Vip/GetVipInfo", call -> {
            call.user();
            return Map.of("setMealList", d.setMeals, "tagList", d.tags);
        });
        s.route("Vip/CreateOrder", call -> {
            Store.User me = call.user();
            Map<String, Object> meal = d.setMeals.stream().filter(m -> m.get("id").equals(call.num("setMealId"))).findFirst()
                    .orElseThrow(() -> new BackendServer.ApiError(500, "套餐不存在"));
            Store.Order o = new Store.Order();
            o.no = "V" + me.userId + "-" + (s.store.orders.size() + 1);
            o.userId = me.userId;
            o.packageId = (int) meal.get("id");
            o.amount = (double) meal.get("price");
            o.payType = call.num("payType");
            s.store.orders.put(o.no, o);
            return Map.of("orderNo", o.no, "payStatus", 0);
        });
        s.route("Integral/GetIntegralConfig", call -> {
            call.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Double money : d.withdrawMoney) list.add(Map.of("money", money));
            return Map.of("pointsPerYuan", d.pointsPerYuan, "goldPerPoint", d.goldPerPoint, "list", list);
        });
        s.route("Integral/Withdraw", call -> {
            Store.User me = call.user();
            double money = call.dbl("money");
            if (!d.withdrawMoney.contains(money)) throw new BackendServer.ApiError(500, "提现金额无效");
            double cost = money * d.pointsPerYuan;
            if (me.points < cost) throw new BackendServer.ApiError(30000, "积分不足");
            me.points -= cost;
            bill(d, me, 2, "提现" + (int) money + "元", cost);
            return Map.of("marksBalance", me.points);
        });
        s.route("Integral/ExchangeGold", call -> {
            Store.User me = call.user();
            int marks = call.num("marks");
            if (marks <= 0) throw new BackendServer.ApiError(500, "兑换积分无效");
            if (me.points < marks) throw new BackendServer.ApiError(30000, "积分不足");
            me.points -= marks;
            me.gold += (double) marks * d.goldPerPoint;
            bill(d, me, 2, "兑换金币", marks);
            return Map.of("marksBalance", me.points, "goldBalance", me.gold);
        });
        s.route("Integral/GetRecordList", call -> {
            Store.User me = call.user();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> b : d.bills.getOrDefault(me.userId, List.of())) if (b.get("type").equals(call.num("type"))) mine.add(0, b);
            int size = Math.max(1, call.num("pageSize"));
            int from = Math.min(mine.size(), (Math.max(1, call.num("pageIndex")) - 1) * size);
            return mine.subList(from, Math.min(mine.size(), from + size));
        });
    }
}
