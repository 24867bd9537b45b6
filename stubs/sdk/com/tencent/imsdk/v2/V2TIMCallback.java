// Stand-in for the Tencent IM SDK type V2TIMCallback (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
