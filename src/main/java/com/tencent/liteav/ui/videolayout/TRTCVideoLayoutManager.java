/*
 * Holds at most two video views in a FrameLayout, keyed by user id in insertion order, and lays
 * them out again after each allocation or recycling. Both paths end in arrange, which reads
 * selfUserId. A setMySelfUserId call made after views exist therefore takes effect only at the
 * next allocation or recycling.
 */
package com.tencent.liteav.ui.videolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/** The call's video layouts: the other party full screen, one's own as a small window at the top right. */
public class TRTCVideoLayoutManager extends FrameLayout {
    private static final int MAX_COUNT = 2;
    private final Map<String, TRTCVideoLayout> layouts = new LinkedHashMap<>();
    private String selfUserId = "";

    public TRTCVideoLayoutManager(Context context) {
        this(context, null);
    }

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMySelfUserId(String userId) {
        selfUserId = userId == null ? "" : userId;
    }

    public TRTCVideoLayout findCloudViewView(String userId) {
        return userId == null ? null : layouts.get(userId);
    }

    public TRTCVideoLayout allocCloudVideoView(String userId) {
        // Returns null instead of a view when the id is null or two views are already held.
        if (userId == null || layouts.size() >= MAX_COUNT) return null;
        TRTCVideoLayout layout = new TRTCVideoLayout(getContext());
        layouts.put(userId, layout);
        addView(layout);
        arrange();
        return layout;
    }

    public void recyclerCloudViewView(String userId) {
        TRTCVideoLayout layout = layouts.remove(userId);
        if (layout != null) removeView(layout);
        arrange();
    }

    public int getmCount() {
        return layouts.size();
    }

    private void arrange() {
        // A lone view is full screen even when it is the user's own; the small window appears only
        // once two views are held.
        boolean small = layouts.size() > 1;
        for (Map.Entry<String, TRTCVideoLayout> e : layouts.entrySet()) {
            boolean self = small && e.getKey().equals(selfUserId);
            // The small window is a 3:4 portrait box a third of the display wide: a
            // 1080-pixel-wide display gives 360 by 480 pixels.
            int w = getResources().getDisplayMetrics().widthPixels / 3;
            LayoutParams lp = self ? new LayoutParams(w, w * 4 / 3, android.view.Gravity.TOP | android.view.Gravity.END)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            e.getValue().setLayoutParams(lp);
            // Bringing the small view to the front keeps it drawn over the full-screen one,
            // whichever was added first.
            if (self) e.getValue().bringToFront();
        }
    }
}
