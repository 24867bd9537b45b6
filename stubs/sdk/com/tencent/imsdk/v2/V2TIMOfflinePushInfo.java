// Stand-in for the Tencent IM SDK type V2TIMOfflinePushInfo (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    String desc, androidOPPOChannelID;
    byte[] ext;
    boolean disabled;

    public void setDesc(String desc) { this.desc = desc; }
    public void setExt(byte[] ext) { this.ext = ext; }
    public byte[] getExt() { return ext; }
    public void setAndroidOPPOChannelID(String id) { androidOPPOChannelID = id; }
    public String getAndroidOPPOChannelID() { return androidOPPOChannelID; }
    public void disablePush(boolean disable) { disabled = disable; }
}
