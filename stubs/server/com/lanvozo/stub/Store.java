// Stand-in for the backend's data: users and sessions kept in memory.
package com.lanvozo.stub;

import java.util.Map;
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
        /** Gold balance; call prices per minute (the callee's, paid by the male party). */
        public double gold, videoPrice, voicePrice;
    }

    private final AtomicInteger nextId = new AtomicInteger(10000);
    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();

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
