// Stand-in for the old TUIKit UI kit's message item: one IM message as the chat and conversation views show it.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    private final V2TIMMessage timMessage;
    private final String extra;
    private boolean peerRead;
    private int customInt;

    MessageInfo(V2TIMMessage timMessage, String extra) {
        this.timMessage = timMessage;
        this.extra = extra;
        peerRead = timMessage.isPeerRead();
    }

    public V2TIMMessage getTimMessage() { return timMessage; }
    public String getFromUser() { return timMessage.getSender(); }
    public boolean isSelf() { return timMessage.isSelf(); }
    /** Seconds; 0 until sent. */
    public long getMsgTime() { return timMessage.getTimestamp(); }
    /** The text shown for the message: its text, a custom message's description, or "[图片]". */
    public String getExtra() { return extra; }
    public boolean isPeerRead() { return peerRead; }
    public void setPeerRead(boolean peerRead) { this.peerRead = peerRead; }
    /** The app's state for custom messages (0 default). */
    public int getCustomInt() { return customInt; }
    public void setCustomInt(int customInt) { this.customInt = customInt; }
}
