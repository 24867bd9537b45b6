package com.tencent.liteav.model;

import java.util.HashMap;
import java.util.Map;

/** The billing minutes claimed per call session, so a restored or second screen never bills a minute twice. */
public final class CallBillingSessionTracker {
    private static final Map<String, Integer> LAST_CLAIMED = new HashMap<>();

    private CallBillingSessionTracker() {
    }

    public static synchronized int getLastClaimedBillingMinute(String sessionId) {
        Integer minute = LAST_CLAIMED.get(sessionId);
        return minute == null ? 0 : minute;
    }

    /** True only for the next minute of this session, in order. */
    public static synchronized boolean claimBillingMinute(String sessionId, int minute) {
        if (minute != getLastClaimedBillingMinute(sessionId) + 1) return false;
        LAST_CLAIMED.put(sessionId, minute);
        return true;
    }

    /** Undoes the last claim when it is this minute (its deduct failed while the link was down). */
    public static synchronized void releaseBillingMinute(String sessionId, int minute) {
        if (minute > 0 && minute == getLastClaimedBillingMinute(sessionId)) LAST_CLAIMED.put(sessionId, minute - 1);
    }
}
