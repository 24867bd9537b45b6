/*
 * Stacks three children in one frame: a full-size TRTC video view, a centred avatar and a
 * bottom-centred name. Exactly one of video and avatar is visible at a time, switched by
 * setVideoAvailable; callers fill in the avatar and name and render video through the getters.
 */
package com.tencent.liteav.ui.videolayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** One call party: the video view, or the avatar while there is no video, with the name below. */
public class TRTCVideoLayout extends FrameLayout {
    private final TXCloudVideoView videoView;
    private final ImageView headImg;
    private final TextView userNameTv;

    public TRTCVideoLayout(Context context) {
        super(context);
        videoView = new TXCloudVideoView(context);
        headImg = new ImageView(context);
        userNameTv = new TextView(context);
        userNameTv.setTextColor(Color.WHITE);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 160 by 160 pixels, since layout params take raw pixels.
        addView(headImg, new LayoutParams(160, 160, Gravity.CENTER));
        addView(userNameTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Starts with the avatar shown, as no video has arrived yet.
        setVideoAvailable(false);
    }

    public void setVideoAvailable(boolean available) {
        videoView.setVisibility(available ? View.VISIBLE : View.GONE);
        headImg.setVisibility(available ? View.GONE : View.VISIBLE);
    }

    /**
     * The view to hand to TRTC for rendering, e.g. through startRemoteView.
     */
    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    public ImageView getHeadImg() {
        return headImg;
    }

    public TextView getUserNameTv() {
        return userNameTv;
    }
}
