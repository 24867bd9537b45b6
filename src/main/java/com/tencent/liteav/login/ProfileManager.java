/*
 * Supplies call profiles from two sources: the local login record for the signed-in user and an IM
 * profile query for anyone else. Both build a fresh UserModel each time. The remote lookup answers
 * only through its callback, with a numeric code and message on failure.
 */
package com.tencent.liteav.login;

import com.lanvozo.common.bean.LoginInfoBean;
import com.lanvozo.common.support.LoginInfoKt;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.List;

/** The signed-in user and other users' call profiles (name and avatar from their IM profile). */
public class ProfileManager {
    /**
     * Eagerly created singleton; getInstance returns this one object every time.
     */
    private static final ProfileManager INSTANCE = new ProfileManager();

    public interface GetUserInfoCallback {
        void onSuccess(UserModel model);

        void onFailed(int code, String msg);
    }

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public UserModel getUserModel() {
        LoginInfoBean info = LoginInfoKt.getLoginInfo();
        UserModel model = new UserModel();
        // A zero account id becomes an empty userId rather than "0".
        model.userId = info.getUserId() == 0 ? "" : String.valueOf(info.getUserId());
        model.userName = info.getNickName();
        model.userAvatar = info.getHeadPortrait();
        model.phone = info.getMobile();
        return model;
    }

    /**
     * Asks IM for a one-user list; the callback gets either a filled model or a failure.
     */
    public void getUserInfoByUserId(String userId, GetUserInfoCallback callback) {
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(userId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                // An empty result is reported as failure code -1 rather than as an empty model.
                if (infos.isEmpty()) {
                    callback.onFailed(-1, "no such user");
                    return;
                }
                V2TIMUserFullInfo info = infos.get(0);
                UserModel model = new UserModel();
                model.userId = userId;
                // A missing or empty nickname falls back to the user id, e.g. user "1024" with no
                // nickname is named "1024".
                model.userName = info.getNickName() == null || info.getNickName().isEmpty() ? userId : info.getNickName();
                model.userAvatar = info.getFaceUrl() == null ? "" : info.getFaceUrl();
                callback.onSuccess(model);
            }

            @Override
            public void onError(int code, String desc) {
                // IM errors pass through with their own code and description.
                callback.onFailed(code, desc);
            }
        });
    }
}
