// Stand-in for the backend's data: users and sessions kept in memory.
package com.lanvozo.stub;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {
    /** A user as the server keeps it; status -2 = profile not complete. */
    public static final class User {
        public int userId;
        public String mobile = "";
        public String nickName = "";
        public String headPortrait = "";
        public int sex;
        public int age;
        public int status = -2;
        public int lvMember;
        public int isReal;
        public String invitationCode = "";
        public String token = "";
        /** Gold; only a test sets it (payments here answer unpaid). */
        public double gold;
        public double videoPrice, voicePrice, preferentialVideoPrice;
        public String chatVideo = "";
        /** The users this user has greeted. */
        public final Set<Integer> greeted = ConcurrentHashMap.newKeySet();
    }

    /** A recharge order: gold for money; it stays unpaid here. */
    public static final class Order {
        public String no;
        public int userId, packageId, payType;
        public double amount;
        public boolean paid;
    }

    private final AtomicInteger nextId = new AtomicInteger(10000);
    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    public User newUser() {
        User user = new User();
        user.userId = nextId.incrementAndGet();
        user.invitationCode = "I" + user.userId;
        users.put(user.userId, user);
        return user;
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** A new session for [user]; the old one stops working. */
    public String signIn(User user) {
        tokens.remove(user.token);
        user.token = UUID.randomUUID().toString();
        tokens.put(user.token, user.userId);
        return user.token;
    }
}
