// Stand-in for the Tencent IM SDK type V2TIMUserFullInfo (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    String userID, nickName, faceUrl;
    int gender;

    public String getNickName() { return nickName; }
    public String getNickname() { return nickName; }
    public void setNickname(String nickName) { this.nickName = nickName; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }

    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo c = new V2TIMUserFullInfo();
        c.userID = userID;
        c.set(this);
        return c;
    }

    /**
     * Unset gender still overwrites as 0; the SDK changes only fields that were set.
     */
    void set(V2TIMUserFullInfo o) {
        if (o.nickName != null) nickName = o.nickName;
        if (o.faceUrl != null) faceUrl = o.faceUrl;
        gender = o.gender;
    }
}
