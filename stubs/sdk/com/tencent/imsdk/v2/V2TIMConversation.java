// Stand-in for the Tencent IM SDK type V2TIMConversation (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1, V2TIM_GROUP = 2;
    final String conversationID, userID;
    String showName, faceUrl;
    V2TIMMessage lastMessage;
    int unreadCount;
    boolean pinned;
    long orderKey;

    V2TIMConversation(String userID) {
        this.userID = userID;
        conversationID = "c2c_" + userID;
    }

    public String getConversationID() { return conversationID; }
    /**
     * Every conversation here is one-to-one, so the type is fixed at V2TIM_C2C and getGroupType
     * gives null, while the SDK also returns group conversations.
     */
    public int getType() { return V2TIM_C2C; }
    public String getUserID() { return userID; }
    public String getGroupType() { return null; }
    public String getShowName() { return showName; }
    public String getFaceUrl() { return faceUrl; }
    public V2TIMMessage getLastMessage() { return lastMessage; }
    public int getUnreadCount() { return unreadCount; }
    public boolean isPinned() { return pinned; }
}
