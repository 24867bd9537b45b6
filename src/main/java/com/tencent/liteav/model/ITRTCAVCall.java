package com.tencent.liteav.model;

import com.lanvozo.common.bean.GiftBean;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

/** A 1v1 audio/video call: signalling over IM, media over TRTC. */
public interface ITRTCAVCall {
    int TYPE_AUDIO_CALL = 1;
    int TYPE_VIDEO_CALL = 2;

    void addListener(TRTCAVCallListener listener);

    void removeListener(TRTCAVCallListener listener);

    /** 0 started, 1 an incoming invitation is pending, 2 busy. */
    int call(String userId, int type);

    boolean accept(String inviteId);

    void reject(String inviteId);

    void rejectForInsufficientBalance();

    void rejectForUnavailableUi(String inviteId);

    void hangup();

    void hangup(String inviteId);

    void cancel();

    void destroy();

    boolean isCurrentIncomingCall(String inviteId, int roomId, String sponsorUserId);

    boolean isCurrentCall(String inviteId);

    void openCamera(boolean isFrontCamera, TXCloudVideoView txCloudVideoView);

    void closeCamera();

    void switchCamera(boolean isFrontCamera);

    void setMicMute(boolean isMute);

    void setHandsFree(boolean isHandsFree);

    void startRemoteView(String userId, TXCloudVideoView txCloudVideoView);

    void stopRemoteView(String userId);

    boolean isRemoteVideoAvailable(String userId);

    String getCallId();

    int getRoomId();

    /** SystemClock.elapsedRealtime() when the peer joined the room; 0 until then. */
    long getCallConnectedElapsedRealtime();

    /** 0 none, 1 connecting, 2 connected, 3 local link lost, 4 remote link lost, 5 reconnect timed out. */
    int getCallConnectionState();

    boolean isLocalConnectionUnavailable();

    TRTCCloud getTRTCCloud();

    void sendGiftMessage(GiftBean giftBean, String orderId, int number);

    void acceptGift(String json, String userId);
}
