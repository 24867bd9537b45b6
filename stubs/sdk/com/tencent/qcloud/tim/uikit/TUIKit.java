// Stand-in for the old TUIKit UI kit's entry point: IM login and logout.
package com.tencent.qcloud.tim.uikit;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {
    private static String loginUser;

    public static void login(String userId, String userSig, IUIKitCallBack callBack) {
        loginUser = userId;
        callBack.onSuccess(null);
    }

    public static void logout(IUIKitCallBack callBack) {
        loginUser = null;
        callBack.onSuccess(null);
    }
}
