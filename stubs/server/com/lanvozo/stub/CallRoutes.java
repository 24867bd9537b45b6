// Stand-in for the backend's call endpoints: call rooms, the checks before a call, per-minute billing from the
// payer's real gold balance (the male party pays the other party's price), heartbeats, gifts during a call, quick match.
package com.lanvozo.stub;

import com.tencent.imsdk.v2.V2TIMCloud;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallRoutes {
    /** A call room: who calls whom, how it is paid, and each billing request's answer by its number. */
    public static final class Room {
        public int roomId, roomType, cardCount;
        public boolean preferential;
        public Store.User caller, callee;
        public long startedAt;
        public final Map<Integer, Map<String, Object>> answers = new HashMap<>();
    }

    private CallRoutes() {
    }

    static void register(BackendServer s) {
        Map<Integer, Room> rooms = new ConcurrentHashMap<>();
        Map<String, Double> cps = s.store.cps;
        AtomicInteger orders = new AtomicInteger(1000);
        s.route("Call/CreateRoom", call -> {
            Room r = new Room();
            r.caller = call.user();
            r.callee = s.store.user(call.num("toUserId"));
            r.roomId = call.num("roomId");
            r.roomType = call.num("roomType");
            r.cardCount = payer(r).chatCards;   // the free chat cards the server holds for the payer
            r.preferential = call.num("preferential") == 1;
            if (r.roomId <= 0) throw new BackendServer.ApiError(201, "房间号无效");
            rooms.put(r.roomId, r);
            Map<String, Object> m = new HashMap<>();
            m.put("roomId", r.roomId);
            return m;
        });
        s.route("Call/DeductFee", call -> bill(room(rooms, call), call, true, true, cps));
        s.route("Call/HeartBeatPreferential", call -> bill(room(rooms, call), call, true, false, cps));
        s.route("Call/HeartBeat", call -> bill(room(rooms, call), call, false, false, cps));
        s.route("Call/CheckDeductFee", call -> {
            Room r = room(rooms, call);
            if (r.cardCount <= 0 && payer(r).gold < price(r)) throw new BackendServer.ApiError(30001, "金币不足");
            return bill(r, call, false, true, cps);
        });
        s.route("Call/RoomTime", call -> {
            Room r = room(rooms, call);
            synchronized (r) {
                if (r.startedAt == 0) r.startedAt = System.currentTimeMillis();
                return (System.currentTimeMillis() - r.startedAt) / 1000;
            }
        });
        s.route("Call/RoomInfo", call -> {
            Room r = room(rooms, call);
            Map<String, Object> m = new HashMap<>();
            m.put("status", r.startedAt == 0 ? "1" : "2");
            m.put("roomType", String.valueOf(r.roomType));
            return m;
        });
        s.route("Call/AVDialC2C", call -> {
            Store.User me = call.user(), peer = s.store.user(call.num("userId"));
            double price = call.num("callType") == 1 ? peer.voicePrice : peer.videoPrice;
            Map<String, Object> m = new HashMap<>();
            m.put("status", me.sex == 1 && me.gold < price ? 2 : 1);
            m.put("voicePrice", peer.voicePrice);
            m.put("videoPrice", peer.videoPrice);
            Integer sweetCard = me.sweetCards.get(peer.userId);
            m.put("sweetCardCount", sweetCard == null ? 0 : 1);
            m.put("sweetCardDiscount", sweetCard == null ? 0 : sweetCard);
            return m;
        });
        // Quick match: a user who took the searcher's request (Store.quickGrabs; she calls him), else an online user
        // of the other sex who takes calls of that kind; the pair is kept for the
        // dial check of the match's call (Call/AVDial with type 11 voice, 12 video).
        Map<Integer, int[]> quick = new ConcurrentHashMap<>();
        s.route("Call/QuickMatch", call -> {
            Store.User me = call.user();
            int media = call.num("type");
            int[] grab = s.store.quickGrabs.get(me.userId);
            if (grab != null && grab[1] == media) {
                // a user who took this request calls the searcher, whose app answers by itself
                s.store.quickGrabs.remove(me.userId);
                Store.User u = s.store.user(grab[0]);
                quick.put(me.userId, new int[]{u.userId, media});
                quick.put(u.userId, new int[]{me.userId, media});
                Map<String, Object> m = map("userId", u.userId);
                m.put("headPortrait", u.headPortrait);
                m.put("grabbed", 1);
                return m;
            }
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : s.store.users.values()) {
                if (u != me && !u.token.isEmpty() && u.sex != me.sex && (media == 1 ? u.voicePrice : u.videoPrice) > 0) found.add(u);
            }
            if (found.isEmpty()) return null;
            Store.User u = found.get(new Random().nextInt(found.size()));
            quick.put(me.userId, new int[]{u.userId, media});
            quick.put(u.userId, new int[]{me.userId, media});
            Map<String, Object> m = map("userId", u.userId);
            m.put("videoPrice", media == 1 ? u.voicePrice : u.videoPrice);
            m.put("headPortrait", u.headPortrait);
            m.put("chatVideo", u.chatVideo);
            return m;
        });
        s.route("Call/AVDial", call -> {
            Store.User me = call.user();
            int[] q = quick.get(me.userId);
            if (q == null || q[1] != call.num("type") % 10) throw new BackendServer.ApiError(201, "速配已结束");
            Store.User u = s.store.user(q[0]);
            Map<String, Object> m = map("status", me.sex == 1 && me.gold < (q[1] == 1 ? u.voicePrice : u.videoPrice) ? 2 : 1);
            m.put("voicePrice", u.voicePrice);
            m.put("videoPrice", u.videoPrice);
            m.put("chatVideo", u.chatVideo);
            return m;
        });
        s.route("Call/ChatVideo", call -> {
            String url = s.store.user(call.num("userId")).chatVideo;
            return url.isEmpty() ? null : map("data", url);
        });
        s.route("User/GetCp", call -> {
            Map<String, Object> m = new HashMap<>();
            m.put("cp", cps.getOrDefault(pair(call.user().userId, call.num("userId")), 0.0));
            return m;
        });
        s.route("Im/SendTip", call -> {
            Store.User me = call.user();
            String from = call.str("from"), to = call.str("to");
            if (!from.equals(String.valueOf(me.userId)) && !to.equals(String.valueOf(me.userId))) throw new BackendServer.ApiError(403, "无权发送");
            int code = V2TIMCloud.client(from).sendCustom(to, call.str("data").getBytes(StandardCharsets.UTF_8), call.str("description"), null);
            if (code != 0) throw new BackendServer.ApiError(code, "发送失败");
            return null;
        });
        s.route("Gift/GiftList", call -> GIFTS);
        s.route("Gift/CreateGiftOrder", call -> {
            Store.User me = call.user(), to = s.store.user(call.num("userId"));
            double cost = call.dbl("gold");
            synchronized (s.store) {
                if (cost <= 0 || me.gold < cost) throw new BackendServer.ApiError(30001, "金币不足");
                me.gold -= cost;
            }
            double cp = cps.merge(pair(me.userId, to.userId), cost, Double::sum);
            Map<String, Object> m = new HashMap<>();
            m.put("cp", cp);
            m.put("orderNo", "G" + orders.incrementAndGet());
            m.put("id", String.valueOf(orders.get()));
            return m;
        });
        s.route("Gift/SendInviteGift", call -> {
            Store.User me = call.user(), to = s.store.user(call.num("userId"));
            double cost = call.dbl("price");
            for (Map<String, Object> g : GIFTS) if (g.get("id").equals(call.num("priceId"))) cost = (Integer) g.get("goldCount");
            synchronized (s.store) {
                if (cost <= 0 || me.gold < cost) throw new BackendServer.ApiError(30001, "金币不足");
                me.gold -= cost;
            }
            cps.merge(pair(me.userId, to.userId), cost, Double::sum);
            return null;
        });
        s.route("Wallet/CreateRechargeOrder", call -> {
            Store.User me = call.user();
            Store.Order o = new Store.Order();
            o.no = "R" + me.userId + "-" + (s.store.orders.size() + 1);
            o.userId = me.userId;
            o.amount = call.dbl("price");
            o.payType = call.num("payType");
            s.store.orders.put(o.no, o);
            // Handed to the payer's app at once; no payment reaches this stand-in, so it stays unpaid.
            Map<String, Object> m = map("prepayid", "wx" + o.no);
            m.put("body", "out_trade_no=" + o.no + "&total_amount=" + call.str("price"));
            return m;
        });
        s.route("Gift/InviteGift", call -> {
            ChatRoutes.PreGiftOrder o = new ChatRoutes.PreGiftOrder();
            o.fromId = call.user().userId;
            o.giftId = call.num("giftId");
            o.number = call.num("number");
            for (Map<String, Object> g : GIFTS) if (g.get("id").equals(o.giftId)) o.gold = (Integer) g.get("goldCount") * o.number;
            Map<String, Object> m = new HashMap<>();
            m.put("orderNo", "I" + orders.incrementAndGet());
            s.store.preGiftOrders.put((String) m.get("orderNo"), o);
            return m;
        });
    }

    /** The gift catalogue. */
    static final List<Map<String, Object>> GIFTS = new ArrayList<>();

    static {
        String[][] g = {{"1", "玫瑰", "10"}, {"2", "爱心", "52"}, {"3", "跑车", "520"}};
        for (String[] x : g) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", Integer.parseInt(x[0]));
            m.put("giftId", Integer.parseInt(x[0]));
            m.put("name", x[1]);
            m.put("goldCount", Integer.parseInt(x[2]));
            m.put("amt", Integer.parseInt(x[2]) / 10.0);
            GIFTS.add(m);
        }
    }

    /**
     * One billing request. A request number already answered gets the same answer, so a minute resent after a
     * reconnect is paid once. charge: take the price (or a free card); deduct: "minute" counts the current minute.
     */
    static Map<String, Object> bill(Room r, BackendServer.Call call, boolean charge, boolean deduct, Map<String, Double> cps) {
        int callCount = call.num("callCount");
        synchronized (r) {
            Map<String, Object> old = r.answers.get(callCount);
            if (old != null) return old;
            Store.User payer = payer(r);
            double price = price(r);
            int status = 1;
            if (charge) {
                if (r.cardCount > 0) {
                    r.cardCount--;
                    payer.chatCards--;
                }
                else if (payer.gold >= price) {
                    payer.gold -= price;
                    cps.merge(pair(r.caller.userId, r.callee.userId), price, Double::sum);
                } else status = 0;
            }
            int minute = price <= 0 ? 999 : (int) (payer.gold / price) + (deduct ? 1 : 0);
            Map<String, Object> m = new HashMap<>();
            m.put("status", status);
            m.put("minute", minute);
            m.put("feeUserId", payer.userId);
            m.put("cp", cps.getOrDefault(pair(r.caller.userId, r.callee.userId), 0.0));
            r.answers.put(callCount, m);
            return m;
        }
    }

    /** The male party pays; when both or neither are male, the caller does. */
    static Store.User payer(Room r) {
        return r.callee.sex == 1 && r.caller.sex != 1 ? r.callee : r.caller;
    }

    static double price(Room r) {
        Store.User earner = payer(r) == r.caller ? r.callee : r.caller;
        return r.roomType == 1 || r.roomType == 3 ? earner.voicePrice : earner.videoPrice;
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    static Room room(Map<Integer, Room> rooms, BackendServer.Call call) throws BackendServer.ApiError {
        call.user();
        Room r = rooms.get(call.num("roomId"));
        if (r == null) throw new BackendServer.ApiError(201, "房间不存在");
        return r;
    }
}
