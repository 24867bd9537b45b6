/*
 * Pure decision rules for one-to-one and group call state: each method receives a snapshot of the
 * current call as arguments and returns a result code, a boolean or a delay. A non-blank sponsor
 * marks the current call as incoming, and a blank sponsor marks it as one this side started. Blank
 * means null or whitespace only.
 */
package com.tencent.liteav.model;

/**
 * 集中封装业务层的通话匹配规则。
 * <p>
 * 这些方法不携带 Android 或 IM 状态，因此可以直接进行单元测试。
 * </p>
 */
public final class CallSessionPolicy {

    private CallSessionPolicy() {
    }

    /**
     * 主动外呼的重复点击决策：0 表示可发起，1 表示当前为被叫邀请，2 表示繁忙。
     */
    public static int c2cOutgoingStartResult(boolean isOnCalling, String currentCallId,
            String currentSponsor) {
        if (!isOnCalling) {
            return 0;
        }
        return isBlank(currentSponsor)
                ? 2
                : 1;
    }

    /**
     * 主叫方未接通的单聊外呼可以被新的外呼替换；被叫邀请返回 1，其余情况返回 2。
     */
    public static int c2cOutgoingReplacementResult(boolean isOnCalling, String currentSponsor,
            boolean isGroupCall, boolean hasConnectedRemote) {
        if (!isOnCalling) {
            return 0;
        }
        if (!isBlank(currentSponsor)) {
            return 1;
        }
        // An unconnected one-to-one outgoing call yields 0, so the new call replaces it; a group
        // call or one with a connected remote yields busy.
        if (!isGroupCall && !hasConnectedRemote) {
            return 0;
        }
        return 2;
    }

    /**
     * True only in the replaceable case above (own, one-to-one, unconnected), with the additional
     * condition that the call ID matches exactly, so a cancel for an older call does nothing.
     */
    public static boolean canCancelPendingOutgoing(boolean isOnCalling, String currentCallId,
            String currentSponsor, boolean isGroupCall, boolean hasConnectedRemote,
            String expectedCallId) {
        return isOnCalling
                && !isBlank(currentCallId)
                && !isBlank(expectedCallId)
                && currentCallId.equals(expectedCallId)
                && isBlank(currentSponsor)
                && !isGroupCall
                && !hasConnectedRemote;
    }

    /**
     * expectedRoomId <= 0 and a blank expectedSponsor act as wildcards; for example, expected room
     * 0 with a matching call ID accepts current room 1234.
     */
    public static boolean isCurrentIncomingCall(boolean isOnCalling, String currentCallId,
            int currentRoomId, String currentSponsor, String expectedCallId, int expectedRoomId,
            String expectedSponsor) {
        return isOnCalling
                && !isBlank(currentSponsor)
                && !isBlank(expectedCallId)
                && expectedCallId.equals(currentCallId)
                && (expectedRoomId <= 0 || expectedRoomId == currentRoomId)
                && (isBlank(expectedSponsor)
                || expectedSponsor.equals(currentSponsor));
    }

    public static boolean isCurrentCall(boolean isOnCalling, String currentCallId,
            String expectedCallId) {
        return isOnCalling
                && !isBlank(currentCallId)
                && !isBlank(expectedCallId)
                && currentCallId.equals(expectedCallId);
    }

    /**
     * Example: received at 10000, now 10300, minimum 1000 gives age 300 and returns 700. A clock
     * going backwards counts as age 0 and returns the full minimum, and a non-positive
     * receivedElapsed or minimum returns 0.
     */
    public static long remainingIncomingRejectDelay(long receivedElapsed, long nowElapsed,
            long minimumAgeMs) {
        if (receivedElapsed <= 0L || minimumAgeMs <= 0L) {
            return 0L;
        }
        long ageMs = Math.max(0L, nowElapsed - receivedElapsed);
        return Math.max(0L, minimumAgeMs - ageMs);
    }

    /**
     * A group call accepts any remote user; a one-to-one call needs a non-blank expected peer
     * equal to remoteUserId.
     */
    public static boolean isExpectedRemoteUser(String groupId, String expectedPeerUserId,
            String remoteUserId) {
        return !isBlank(groupId)
                || (!isBlank(expectedPeerUserId) && expectedPeerUserId.equals(remoteUserId));
    }

    public static boolean shouldEndCallAfterParticipantChange(boolean isOnCalling,
            boolean hasRemoteUsers, boolean hasPendingInvitees) {
        return isOnCalling && !hasRemoteUsers && !hasPendingInvitees;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
