// Stand-in for the Tencent IM SDK type V2TIMManager (an in-memory IM cloud).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1, V2TIM_STATUS_LOGOUT = 3;
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDSHIP = new V2TIMFriendshipManager();
    volatile String loginUser;

    public static V2TIMManager getInstance() { return INSTANCE; }
    public static V2TIMMessageManager getMessageManager() { return MESSAGES; }
    public static V2TIMConversationManager getConversationManager() { return CONVERSATIONS; }
    public static V2TIMFriendshipManager getFriendshipManager() { return FRIENDSHIP; }

    /**
     * Any non-empty userSig logs in here, where the real SDK has the server check the signature
     * and fails an invalid or expired one.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code = 0;
        synchronized (V2TIMCloud.LOCK) {
            if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) code = V2TIMCloud.ERR_PARAM;
            else loginUser = V2TIMCloud.user(userID).id;
        }
        V2TIMCloud.done(callback, code);
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        V2TIMCloud.done(callback, 0);
    }

    public String getLoginUser() { return loginUser; }

    public int getLoginStatus() { return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED; }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMUserFullInfo> out = new ArrayList<>();
            for (String id : userIDList) {
                V2TIMCloud.User x = V2TIMCloud.users.get(id);
                if (x != null) out.add(x.info.copy());
            }
            return out;
        });
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            u.info.set(info);
            return null;
        });
    }
}
