// Stand-in for the Tencent IM SDK type V2TIMReceiveMessageOptInfo (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMReceiveMessageOptInfo {
    final String userID;
    final int opt;

    V2TIMReceiveMessageOptInfo(String userID, int opt) {
        this.userID = userID;
        this.opt = opt;
    }

    public int getC2CReceiveMessageOpt() { return opt; }
}
