// Stand-in for the TRTC SDK's beauty manager: plain, there is no video filter here.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public void setBeautyLevel(float level) {}
}
