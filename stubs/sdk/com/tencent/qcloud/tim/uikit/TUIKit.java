// Stand-in for the old TUIKit UI kit's entry point: IM login and logout, over the IM stand-in.
package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class TUIKit {
    public static void login(String userId, String userSig, IUIKitCallBack callBack) {
        V2TIMManager.getInstance().login(userId, userSig, callback(callBack));
    }

    public static void logout(IUIKitCallBack callBack) {
        V2TIMManager.getInstance().logout(callback(callBack));
    }

    private static V2TIMCallback callback(IUIKitCallBack callBack) {
        return new V2TIMCallback() {
            @Override public void onSuccess() { callBack.onSuccess(null); }
            @Override public void onError(int code, String desc) { callBack.onError("TUIKit", code, desc); }
        };
    }
}
