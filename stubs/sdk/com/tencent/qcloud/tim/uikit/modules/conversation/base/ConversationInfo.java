// Stand-in for the old TUIKit UI kit's conversation row, with the app's online state (setOnLineState).
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ConversationInfo implements Comparable<ConversationInfo> {
    private String id, conversationId, groupType, title, iconUrl, onLineState;
    private Object draft;
    private boolean group, top;
    private MessageInfo lastMessage;
    private long lastMessageTime;
    private int unRead;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }
    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public Object getDraft() { return draft; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public MessageInfo getLastMessage() { return lastMessage; }
    public void setLastMessage(MessageInfo lastMessage) { this.lastMessage = lastMessage; }
    /** Seconds. */
    public long getLastMessageTime() { return lastMessageTime; }
    public void setLastMessageTime(long lastMessageTime) { this.lastMessageTime = lastMessageTime; }
    public int getUnRead() { return unRead; }
    public void setUnRead(int unRead) { this.unRead = unRead; }
    /** "Online" or "NotOnline"; null while unknown. */
    public String getOnLineState() { return onLineState; }
    public void setOnLineState(String onLineState) { this.onLineState = onLineState; }

    /** Pinned first, then the newest last message first. */
    @Override
    public int compareTo(ConversationInfo o) {
        if (top != o.top) return top ? -1 : 1;
        return Long.compare(o.lastMessageTime, lastMessageTime);
    }

    @Override
    public String toString() { return "ConversationInfo{" + conversationId + ", top=" + top + ", unRead=" + unRead + "}"; }
}
