/*
 * Receives call events from TRTCAVCallImpl: signalling outcomes (invited, accepted, refused,
 * unanswered, cancelled, timed out, ended), room membership, media availability and
 * connection-state changes. Every method has an empty default, so a screen overrides only the
 * events it needs.
 */
package com.tencent.liteav.model;

import com.tencent.qcloud.tuikit.TUICommonDefine;

import java.util.List;
import java.util.Map;

/** Call events, delivered on the main thread. */
public interface TRTCAVCallListener {
    /**
     * In TRTCAVCallImpl, code is the IM error from an invite that could not be sent.
     */
    default void onError(int code, String msg) {}

    default void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {}

    default void onGroupCallInviteeListUpdate(List<String> userIdList) {}

    default void onInviteeAccepted(String inviteID, String invitee, String data) {}

    default void onUserEnter(String userId) {}

    default void onUserLeave(String userId) {}

    default void onReject(String userId) {}

    default void onRejectForInsufficientBalance(String userId) {}

    default void onNoResp(String userId) {}

    default void onLineBusy(String userId) {}

    /**
     * A call ending before connection arrives here on a cancel and in onCallingTimeout on a
     * timeout; onCallEnd covers connected calls.
     */
    default void onCallingCancel() {}

    default void onCallingTimeout() {}

    default void onCallEnd() {}

    default void onExitRoom() {}

    default void onUserVideoAvailable(String userId, boolean isVideoAvailable) {}

    default void onUserAudioAvailable(String userId, boolean isAudioAvailable) {}

    default void onUserVoiceVolume(Map<String, Integer> volumeMap) {}

    default void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {}

    default void onUserNetworkQualityChanged(List<TUICommonDefine.NetworkQualityInfo> networkQualityList) {}

    /**
     * errorCode is 0 on success.
     */
    default void onEnterRoomResult(boolean success, int errorCode) {}

    /**
     * state uses ITRTCAVCall's connection codes, 0 to 5.
     */
    default void onCallConnectionStateChanged(int state, String userId) {}
}
