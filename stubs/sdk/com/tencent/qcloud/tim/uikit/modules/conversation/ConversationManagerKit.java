// Stand-in for the old TUIKit UI kit's conversation helper: IM conversation -> row, and the unread total
// (updateTotalUnreadMessageCount is the app's addition).
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class ConversationManagerKit {
    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();
    private long unreadTotal;

    public static ConversationManagerKit getInstance() { return INSTANCE; }

    public ConversationInfo TIMConversation2ConversationInfo(V2TIMConversation conversation) {
        ConversationInfo info = new ConversationInfo();
        info.setConversationId(conversation.getConversationID());
        info.setGroup(conversation.getType() == V2TIMConversation.V2TIM_GROUP);
        info.setGroupType(conversation.getGroupType());
        info.setId(conversation.getUserID());
        info.setTitle(conversation.getShowName());
        info.setIconUrl(conversation.getFaceUrl());
        info.setTop(conversation.isPinned());
        info.setUnRead(conversation.getUnreadCount());
        V2TIMMessage last = conversation.getLastMessage();
        if (last != null) {
            info.setLastMessage(MessageInfoUtil.TIMMessage2MessageInfo(last));
            info.setLastMessageTime(last.getTimestamp());
        }
        return info;
    }

    /**
     * Only the total is stored here, whereas the TUIKit class also passes the new total to its
     * unread watchers.
     */
    public void updateUnreadTotal(int unreadTotal) { this.unreadTotal = unreadTotal; }

    public void updateTotalUnreadMessageCount(long count) { updateUnreadTotal((int) count); }
}
