package com.tencent.liteav.model;

import android.content.Context;

/** The call engine (one per app): only what the home screens use so far; the call engine's issue completes it. */
public class TRTCAVCallImpl implements ITRTCAVCall {
    private static TRTCAVCallImpl instance;
    private boolean waitingLastActivityFinished;

    public static synchronized ITRTCAVCall sharedInstance(Context context) {
        if (instance == null) instance = new TRTCAVCallImpl();
        return instance;
    }

    public boolean isWaitingLastActivityFinished() {
        return waitingLastActivityFinished;
    }

    /** True while the last call screen is still closing, so a new call waits for it. */
    public void setWaitingLastActivityFinished(boolean waiting) {
        waitingLastActivityFinished = waiting;
    }

    /** No invitation reaches this placeholder, so there is none to turn down. */
    @Override
    public void rejectForUnavailableUi(String inviteId) {
    }
}
