// Stand-in for the Tencent IM SDK type V2TIMValueCallback (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
