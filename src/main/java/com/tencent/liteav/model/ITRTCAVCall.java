package com.tencent.liteav.model;

/** The call engine: only what the home screens use so far; the call engine's issue completes it. */
public interface ITRTCAVCall {
    int TYPE_AUDIO_CALL = 1;
    int TYPE_VIDEO_CALL = 2;

    /** Turns down an invitation no screen can take. */
    void rejectForUnavailableUi(String inviteId);
}
