// Stand-in for the Tencent IM SDK type V2TIMFriendshipManager (an in-memory IM cloud).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendshipManager {
    /**
     * Friendship is made at once in this stub, with no request for the other user to accept, which
     * the real SDK may need depending on that user's add-friend setting.
     */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMCloud.call(callback, u -> {
            V2TIMCloud.User p = V2TIMCloud.users.get(application.userID);
            if (p == null || p == u) return new V2TIMFriendOperationResult(application.userID, V2TIMCloud.ERR_NO_USER);
            u.friends.add(p.id);
            if (application.addType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH) p.friends.add(u.id);
            return new V2TIMFriendOperationResult(p.id, 0);
        });
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMFriendOperationResult> out = new ArrayList<>();
            for (String id : userIDList) {
                u.friends.remove(id);
                V2TIMCloud.User p = V2TIMCloud.users.get(id);
                if (p != null && deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH) p.friends.remove(u.id);
                out.add(new V2TIMFriendOperationResult(id, 0));
            }
            return out;
        });
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        V2TIMCloud.call(callback, u -> {
            u.remarks.put(info.userID, info.friendRemark);
            V2TIMConversation c = u.convs.get(info.userID);
            if (c != null) V2TIMCloud.changed(u, c, false);
            return null;
        });
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMFriendOperationResult> out = new ArrayList<>();
            for (String id : userIDList) {
                boolean known = V2TIMCloud.users.containsKey(id);
                if (known) u.black.add(id);
                out.add(new V2TIMFriendOperationResult(id, known ? 0 : V2TIMCloud.ERR_NO_USER));
            }
            return out;
        });
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMFriendOperationResult> out = new ArrayList<>();
            for (String id : userIDList) {
                u.black.remove(id);
                out.add(new V2TIMFriendOperationResult(id, 0));
            }
            return out;
        });
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMCloud.call(callback, u -> {
            List<V2TIMFriendInfo> out = new ArrayList<>();
            for (String id : u.black) {
                V2TIMFriendInfo f = new V2TIMFriendInfo();
                f.userID = id;
                f.friendRemark = u.remarks.get(id);
                out.add(f);
            }
            return out;
        });
    }
}
