// Stand-in for the backend's task-reward, vivo-token and install-attribution endpoints, and for the vivo
// conversion server (served under "vivo/"; the reports it receives are kept for tests).
package com.lanvozo.stub;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskRoutes {
    private TaskRoutes() {
    }

    /** A task's reward: currencyType 1 gold, 3 points; rewardType = count of the extra reward (0 none). */
    public static final class Task {
        public final int id;
        public final int currencyType;
        public final double rewardsGold;
        public final int rewardType;

        public Task(int id, int currencyType, double rewardsGold, int rewardType) {
            this.id = id;
            this.currencyType = currencyType;
            this.rewardsGold = rewardsGold;
            this.rewardType = rewardType;
        }
    }

    /** This area's data (Store.task). */
    public static final class Data {
        public final Map<String, Task> tasks = new ConcurrentHashMap<>();
        /** "userId/taskKey" of the rewards already granted. */
        public final Set<String> granted = ConcurrentHashMap.newKeySet();
        /** Device id -> the ad id of the click an install came from (any text, as the ad platform sends it). */
        public final Map<String, String> adClicks = new ConcurrentHashMap<>();
        /** User id -> the vivo ad click (requestId, creativeId, ...) the user came from. */
        public final Map<Integer, Map<String, Object>> vivoClicks = new ConcurrentHashMap<>();
        final Set<String> vivoTokens = ConcurrentHashMap.newKeySet();
        /** The bodies (with access_token) of the conversion reports the vivo server accepted. */
        public final List<JsonObject> vivoReports = new CopyOnWriteArrayList<>();
    }

    static void register(BackendServer s) {
        Data d = s.store.task;
        s.route("Task/FinishTask", call -> {
            Store.User me = call.user();
            Task t = d.tasks.get(call.str("taskKey"));
            Map<String, Object> m = new HashMap<>();
            boolean first = t != null && d.granted.add(me.userId + "/" + call.str("taskKey"));
            m.put("id", first ? t.id : 0);
            m.put("currencyType", first ? t.currencyType : 0);
            m.put("rewardsGold", first ? t.rewardsGold : 0);
            m.put("rewardType", first ? t.rewardType : 0);
            return m;
        });
        s.route("Common/GetVivoToken", call -> Map.of("data", token(d, call.user())));
        s.route("Common/GetVivoTokenFlows", call -> Map.of("data", token(d, call.user())));
        s.route("Common/GetVivoMarket", call -> {
            Store.User me = call.user();
            Map<String, Object> m = new HashMap<>(d.vivoClicks.getOrDefault(me.userId, Map.of()));
            m.put("token", token(d, me));
            return m;
        });
        s.route("Common/PlatformDown", call -> {
            call.user();
            Map<String, Object> m = new HashMap<>();
            m.put("data", d.adClicks.get(call.str("deviceIds")));
            return m;
        });
        s.route("vivo/openapi/v1/advertiser/behavior/upload", call -> {
            boolean ok = d.vivoTokens.contains(call.str("access_token"));
            if (ok) d.vivoReports.add(call.body);
            return new BackendServer.Raw(Map.of("code", ok ? 0 : 10001, "message", ok ? "success" : "invalid access_token"));
        });
    }

    private static String token(Data d, Store.User me) {
        String token = me.userId + "-" + UUID.randomUUID();
        d.vivoTokens.add(token);
        return token;
    }
}
