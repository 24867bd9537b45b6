// Stand-in for the Tencent IM SDK type V2TIMMessage (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1, V2TIM_ELEM_TYPE_CUSTOM = 2, V2TIM_ELEM_TYPE_IMAGE = 3, V2TIM_ELEM_TYPE_SOUND = 4;
    String msgID, sender, userID, cloudCustomData, localCustomData;
    long timestamp;
    boolean self, peerRead, excludedFromUnreadCount, excludedFromLastMessage;
    int elemType;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;

    public String getMsgID() { return msgID; }
    /** The other user of the C2C chat. */
    public String getUserID() { return userID; }
    public String getSender() { return sender; }
    public long getTimestamp() { return timestamp; }
    public boolean isSelf() { return self; }
    public int getElemType() { return elemType; }
    public V2TIMTextElem getTextElem() { return textElem; }
    public V2TIMCustomElem getCustomElem() { return customElem; }
    public V2TIMImageElem getImageElem() { return imageElem; }
    public V2TIMSoundElem getSoundElem() { return soundElem; }
    public boolean isPeerRead() { return peerRead; }
    public boolean isExcludedFromUnreadCount() { return excludedFromUnreadCount; }
    public void setExcludedFromUnreadCount(boolean b) { excludedFromUnreadCount = b; }
    public boolean isExcludedFromLastMessage() { return excludedFromLastMessage; }
    public void setExcludedFromLastMessage(boolean b) { excludedFromLastMessage = b; }
    public String getCloudCustomData() { return cloudCustomData; }
    public void setCloudCustomData(String data) { cloudCustomData = data; }
    public String getLocalCustomData() { return localCustomData; }
    /**
     * Always false in this stub, while the real SDK reports whether the cloud flagged the
     * message's content as risky.
     */
    public boolean hasRiskContent() { return false; }

    /** The receiver's own copy: what travels through the cloud, without the sender's local state. */
    V2TIMMessage receivedCopy() {
        V2TIMMessage c = new V2TIMMessage();
        c.msgID = msgID;
        c.sender = c.userID = sender;
        c.timestamp = timestamp;
        c.cloudCustomData = cloudCustomData;
        c.excludedFromUnreadCount = excludedFromUnreadCount;
        c.excludedFromLastMessage = excludedFromLastMessage;
        c.elemType = elemType;
        c.textElem = textElem;
        c.customElem = customElem;
        c.imageElem = imageElem;
        c.soundElem = soundElem;
        return c;
    }
}
