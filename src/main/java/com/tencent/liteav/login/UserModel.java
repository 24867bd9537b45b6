package com.tencent.liteav.login;

import java.io.Serializable;

/** A call party. */
public class UserModel implements Serializable {
    public String userId;
    public String userName;
    public String userAvatar;
}
