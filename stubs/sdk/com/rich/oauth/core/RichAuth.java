// Stand-in for the RichAuth carrier one-click login SDK: plain, there is no carrier network here.
package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

public class RichAuth {
    private static final String NO_NETWORK = "no carrier network";
    private static final RichAuth INSTANCE = new RichAuth();

    public static RichAuth getInstance() { return INSTANCE; }

    public void init(Context context, String appId, InitCallback callback) { callback.onInitSuccess(); }

    public void setDebugMode(boolean debug) {}

    public void setOverTime(int millis) {}

    public void preLogin(Activity activity, PreLoginCallback callback) { callback.onPreLoginFailure(NO_NETWORK); }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        callback.onTokenFailureResult(NO_NETWORK);
    }

    /** "1" CMCC, "2" CU, "3" CT; "" when unknown, as always here. */
    public String getOperatorType(Context context) { return ""; }

    public void closeOauthPage() {}

    public void setSecondPrivacyCallback(boolean agreed) {}
}
