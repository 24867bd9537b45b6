package com.tencent.liteav.login;

import java.io.Serializable;

/** A call party as the call screens show it; userId is the numeric account id. */
public class UserModel implements Serializable {
    public String userId = "";
    public String userName = "";
    public String userAvatar = "";
    public String phone = "";

    @Override
    public String toString() {
        return "UserModel{userId=" + userId + ", userName=" + userName + "}";
    }
}
