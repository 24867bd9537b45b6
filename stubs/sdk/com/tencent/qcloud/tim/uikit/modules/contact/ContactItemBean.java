// Stand-in for the old TUIKit UI kit's contact entry.
package com.tencent.qcloud.tim.uikit.modules.contact;

import java.io.Serializable;

public class ContactItemBean implements Serializable {
    private String id = "", nickname = "", avatarurl = "", remark = "";
    private boolean blackList, friend;

    public String getId() { return id; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatarurl() { return avatarurl; }
    public void setAvatarurl(String avatarurl) { this.avatarurl = avatarurl; }
    public String getRemark() { return remark; }
    public boolean isBlackList() { return blackList; }
    public void setBlackList(boolean blackList) { this.blackList = blackList; }
    public boolean isFriend() { return friend; }
    public void setFriend(boolean friend) { this.friend = friend; }
}
