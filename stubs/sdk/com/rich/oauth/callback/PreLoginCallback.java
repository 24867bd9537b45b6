// Stand-in for the RichAuth carrier one-click login SDK's pre-login callback.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String error);
}
