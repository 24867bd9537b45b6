// Stand-in for the Tencent IM SDK type V2TIMFriendAddApplication (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    final String userID;
    int addType = V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH;

    public V2TIMFriendAddApplication(String userID) { this.userID = userID; }

    public int getAddType() { return addType; }
    public void setAddType(int addType) { this.addType = addType; }
}
