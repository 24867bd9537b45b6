// Stand-in for the RichAuth carrier one-click login SDK's token and auth page callback.
package com.rich.oauth.callback;

import android.content.Context;

import org.json.JSONObject;

public interface TokenCallback {
    void onTokenSuccessResult(String token, String carrier);

    void onTokenFailureResult(String error);

    void onCheckboxChecked(Context context, JSONObject json);

    void onLoginClickComplete(Context context, JSONObject json);

    void onLoginClickStart(Context context, JSONObject json);

    void onCheckboxCheckedChange(boolean checked);

    void onAuthLoginListener(Context context);

    void onPressBackListener(Context context);
}
