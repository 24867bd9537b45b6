// Stand-in for the Tencent IM SDK type V2TIMFriendOperationResult (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    final String userID, resultInfo;
    final int resultCode;

    V2TIMFriendOperationResult(String userID, int resultCode) {
        this.userID = userID;
        this.resultCode = resultCode;
        resultInfo = resultCode == 0 ? "" : V2TIMCloud.desc(resultCode);
    }

    public String getUserID() { return userID; }
    public int getResultCode() { return resultCode; }
    public String getResultInfo() { return resultInfo; }
}
