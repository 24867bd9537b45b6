// Stand-in for the TRTC SDK's video render view: plain, a dark placeholder (there is no video renderer here).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) { this(context, null); }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF1A1A1A);
    }

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}
}
