// Stand-in for the Tencent IM SDK type V2TIMMessageReceipt (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    final String userID;
    final long timestamp;

    V2TIMMessageReceipt(String userID, long timestamp) {
        this.userID = userID;
        this.timestamp = timestamp;
    }

    public String getUserID() { return userID; }
    public long getTimestamp() { return timestamp; }
}
