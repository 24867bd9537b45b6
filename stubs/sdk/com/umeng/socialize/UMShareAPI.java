// Stand-in for the UMeng share SDK's QQ/WeChat sign-in: plain, the client apps are not installed here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) { return INSTANCE; }

    public void setShareConfig(UMShareConfig config) {}

    /** Reports onStart, then onError: there is no client app to sign in with. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new IllegalStateException(platform + " client is not installed"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void release() {}
}
