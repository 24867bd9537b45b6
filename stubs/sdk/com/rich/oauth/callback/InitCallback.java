// Stand-in for the RichAuth carrier one-click login SDK's init callback.
package com.rich.oauth.callback;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String error);
}
