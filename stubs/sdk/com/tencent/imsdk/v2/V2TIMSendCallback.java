// Stand-in for the Tencent IM SDK type V2TIMSendCallback (an in-memory IM cloud).
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
