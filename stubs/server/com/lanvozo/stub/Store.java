// Stand-in for the backend's data: users and sessions kept in memory.
package com.lanvozo.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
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
        public String remark = "";
        public double points;
        /** When the membership ends ("yyyy-MM-dd HH:mm:ss"), "" when never. */
        public String vipEnd = "";
        /** 0 none, 1 applied (under review), 2 admitted. */
        public int preferentialZoneStatus;
        /** Ids of the users this one follows. */
        public final Set<Integer> follows = ConcurrentHashMap.newKeySet();
        /** Likes received on dynamics and dynamics collected. */
        public int likes;
        public int collects;
        /** Region codes of the hometown, and of the city lived in ("" when not shown). */
        public String province = "", city = "", area = "", dwellCity = "";
        /** Unread system notices and interactions. */
        public int messageCount, interactMsgCount;
        /** Users this one hides its online state from. */
        public final java.util.Set<Integer> hiddenFrom = ConcurrentHashMap.newKeySet();
        public String wxOpenid = "";
        public String qqOpenid = "";
        public int inviterId;
        /** A ban: logins answer 10007 while the reason is set. */
        public String banReason = "";
        public String banEndTime = "";
        /** Gold per chat message others pay this user; free chat cards; the mount worn (its animation). */
        public double txtChatCost;
        public int chatCards;
        public String mountsURL = "";
        /** Profile photos ("|" between URLs) and the intro audio and video. */
        public String resource = "", audioUrl = "", videoUrl = "";
        /** Sweet cards: peer id -> discount (tenths of the price), offered and taken. */
        public final Map<Integer, Integer> sweetCardsOffered = new ConcurrentHashMap<>(), sweetCards = new ConcurrentHashMap<>();
    }

    /** A recharge order: gold for money; it stays unpaid here. */
    public static final class Order {
        public String no;
        public int userId, packageId, payType;
        public double amount;
        public boolean paid;
    }

    /** The newest app version the server offers (tests set it); its APK is file "app_<innerVersion>.apk" in [files]. */
    public static final class Version {
        public int innerVersion = 328;
        public String content = "";
        public int isForceUpdate;
        public int isHome;
        public int isHuaWei;
        public int isMI;
        public int isOPPO;
        public int isVIVO;
        public String privateDownUrl = "";

        /** A forced update newer than the client's version ("version" header) refuses its requests. */
        boolean refuses(String clientVersion) {
            return isForceUpdate == 1 && clientVersion != null && Integer.parseInt(clientVersion) < innerVersion;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(10000);
    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** Quick-dating requests taken: searcher id -> {taker id, media type}. */
    public final Map<Integer, int[]> quickGrabs = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final TaskRoutes.Data task = new TaskRoutes.Data();
    public final Version version = new Version();
    /** Stored files, served at "file/<name>". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Banners by page type (4 = home) and the home activity notice; links relative to the server. */
    public final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>(List.of(new HashMap<>(Map.of(
            "type", 4, "imageUrl", "file/banner-newcomer.png", "skipType", 1, "jumpLink", "page/newcomer", "title", "新人福利"))));
    public final Map<String, Object> notice = new ConcurrentHashMap<>(Map.of("isShow", "1", "title", "今晚八点 语音派对",
            "activityUrl", "page/party"));
    /** Agreements by code, {title, text} (1 service, 2 privacy, 3 recharge; 4 invite page and 5 WeChat corp id untitled). */
    public final Map<String, String[]> agreements = new ConcurrentHashMap<>(Map.of(
            "1", new String[] {"用户服务协议", "<p>注册或使用本服务即表示您同意遵守本协议及平台规则。</p>"},
            "2", new String[] {"用户隐私政策", "<p>我们仅收集提供服务所必需的信息，并依法保护您的个人信息。</p>"},
            "3", new String[] {"金币充值协议", "<p>金币仅用于平台内消费，充值成功后不予退还。</p>"},
            "4", new String[] {"", "share/invite.html"}, "5", new String[] {"", "ww-lanvozo"}));
    /** Chat reward ratios (ChatRatioBean). */
    public final Map<String, Object> chatRatio = new ConcurrentHashMap<>(Map.of("chatA", 0.5, "chatB", 0.4, "chatC", 0.3,
            "chatRate", 0.5, "chatCardGold", 10.0));
    /** SMS sent: {mobile, code}, oldest first; a test reads the code here as the phone would. */
    public final List<String[]> smsOutbox = new CopyOnWriteArrayList<>();
    /** WeChat authorisation codes -> openid, as WeChat would issue them; tests add them. */
    public final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    public final MineRoutes.Data mine = new MineRoutes.Data();
    public final ProfileRoutes.Data profile = new ProfileRoutes.Data();
    /** Upload tokens the server gave out (FileRoutes). */
    public final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();

    /** Intimacy of two users ("small id:big id") and invite-gift orders by number (ChatRoutes). */
    public final Map<String, Double> cps = new ConcurrentHashMap<>();
    public final Map<String, ChatRoutes.PreGiftOrder> preGiftOrders = new ConcurrentHashMap<>();

    public static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    public User newUser() {
        User user = new User();
        user.userId = nextId.incrementAndGet();
        user.invitationCode = "I" + user.userId;
        users.put(user.userId, user);
        return user;
    }

    /** The user with [id]; 10008 when there is none. */
    public User user(int id) throws BackendServer.ApiError {
        User u = users.get(id);
        if (u == null) throw new BackendServer.ApiError(10008, "用户不存在");
        return u;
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
