// Stand-in for the backend's chat endpoints: each message settled from the sender's gold at the peer's price,
// the paid contact message, the sweet card offered at an intimacy threshold, mounts, accepting an invite gift.
package com.lanvozo.stub;

import java.util.HashMap;
import java.util.Map;

public final class ChatRoutes {
    /** An invite to send a gift: [toId] (0: whoever is invited) is asked to pay [gold] for [number] of gift [giftId] to [fromId]; status 1 paid. */
    public static final class PreGiftOrder {
        public int fromId, toId, giftId, number, status;
        public double gold;
    }

    /** The intimacy at which a sweet card is offered and its discount; the price of a paid contact message. */
    public static int sweetCardThreshold = 50, sweetCardDiscount = 3;
    public static double phoneMsgPrice = 20;

    private ChatRoutes() {
    }

    static void register(BackendServer s) {
        s.route("Chat/BeforeSendMsgFee", call -> {
            Store.User me = call.user(), to = s.store.user(call.num("toUserId"));
            Map<String, Object> m = new HashMap<>();
            synchronized (s.store) {
                double fee = fee(me, to);
                boolean card = fee > 0 && me.chatCards > 0;
                if (card) me.chatCards--;
                else pay(s, me, to, fee);
                m.put("gold", card ? 0 : fee);
                m.put("chatCard", card ? 1 : 0);
                m.put("balance", me.gold);
            }
            return m;
        });
        s.route("Chat/FeeSendPhoneMsg", call -> {
            Store.User me = call.user(), to = s.store.user(call.num("toUserId"));
            if (call.str("content").isBlank()) throw new BackendServer.ApiError(400, "请输入联系方式");
            synchronized (s.store) {
                pay(s, me, to, phoneMsgPrice);
            }
            return Map.of("data", call.str("content"));
        });
        s.route("Chat/SweetCardOffer", call -> {
            Store.User me = call.user(), to = s.store.user(call.num("toUserId"));
            boolean offer = me.sex == 1 && to.sex == 2 && !me.sweetCardsOffered.containsKey(to.userId)
                    && s.store.cps.getOrDefault(Store.pair(me.userId, to.userId), 0.0) >= sweetCardThreshold;
            if (offer) me.sweetCardsOffered.put(to.userId, sweetCardDiscount);
            return Map.of("discount", offer ? sweetCardDiscount : 0, "threshold", sweetCardThreshold);
        });
        s.route("Chat/GiveSweetCard", call -> {
            Store.User me = call.user(), to = s.store.user(call.num("toUserId"));
            Integer offered = me.sweetCardsOffered.get(to.userId);
            if (offered == null || offered != 10 - call.num("reduce")) throw new BackendServer.ApiError(400, "没有可领取的甜蜜卡");
            me.sweetCards.put(to.userId, offered);
            return Map.of("data", String.valueOf(offered));
        });
        s.route("User/GetMyMounts", call -> {
            call.user();
            Store.User u = s.store.user(call.num("userId"));
            return Map.of("isSetting", u.mountsURL.isEmpty() ? 0 : 1, "isFull", 0, "mountsURL", u.mountsURL);
        });
        s.route("Gift/PassPreGiftOrder", call -> {
            Store.User me = call.user();
            PreGiftOrder o = s.store.preGiftOrders.get(call.str("orderNo"));
            if (o == null || o.fromId == me.userId || o.toId != 0 && o.toId != me.userId) throw new BackendServer.ApiError(400, "订单不存在");
            synchronized (s.store) {
                if (o.status != 0) throw new BackendServer.ApiError(400, "订单已处理");
                pay(s, me, s.store.user(o.fromId), o.gold);
                o.status = 1;
            }
            return Map.of("data", call.str("orderNo"));
        });
    }

    /** A male sender pays the peer's price, a female sender only a peer who set one; members pay half. */
    static double fee(Store.User me, Store.User to) {
        double price = me.sex == 1 || to.txtChatCost > 0 ? to.txtChatCost : 0;
        return me.lvMember > 0 ? price / 2 : price;
    }

    /** Takes [gold] from [me] (30001 when short) and adds it to the pair's intimacy. */
    static void pay(BackendServer s, Store.User me, Store.User to, double gold) throws BackendServer.ApiError {
        if (me.gold < gold) throw new BackendServer.ApiError(30001, "金币不足，请先充值");
        me.gold -= gold;
        if (gold > 0) s.store.cps.merge(Store.pair(me.userId, to.userId), gold, Double::sum);
    }
}
