/*
 * Runs one call at a time as a small state machine over IM signals and a TRTC room. Outgoing:
 * call() picks a random room, enters it and sends an invite, and the peer's arrival in the room
 * marks the call connected. Incoming: onRecvNewMessage, onSignal and onInvite admit, stage or
 * refuse the invitation, startIncoming opens the ring screen and accept() enters the room. Fields
 * such as onCalling, callId, sponsor, peer and roomId hold the single session; every ending path
 * goes through exitAndReset, which leaves the room, clears that state and replays any staged
 * invitation.
 */
package com.tencent.liteav.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.lanvozo.common.bean.GiftBean;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.login.UserModel;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The 1v1 call engine. Signalling (invite, accept, reject, cancel, hangup) travels as IM custom messages whose
 * JSON has businessID "av_call"; media goes through the TRTC room named in the invitation. Events reach the
 * listeners on the main thread; an accepted invitation opens the ring screen.
 */
public class TRTCAVCallImpl implements ITRTCAVCall {
    /**
     * Marks this engine's signals: incoming custom messages with another businessID are ignored,
     * and every Signal carries it by default.
     */
    static final String BUSINESS_ID = "av_call";
    /**
     * The no-answer delay for an outgoing invite, the wait for a lost link to recover before
     * hanging up, and the minimum invitation age CallSessionPolicy is given when timing a reject.
     */
    static final long INVITE_TIMEOUT_MS = 60_000L, RECONNECT_TIMEOUT_MS = 30_000L, REJECT_MIN_AGE_MS = 1_000L;
    /**
     * Replaced when sharedInstance is handed a different application context.
     */
    private static TRTCAVCallImpl sInstance;

    /** Sweet cards the caller uses (sent with the invitation; the callee's ring screen reads it). */
    public int mSweetCardCount;
    /** Set while a call screen that ended has not finished yet. */
    public boolean waitingLastActivityFinished;

    /** One signalling message. */
    static final class Signal {
        /**
         * businessID defaults to the constant so serialized signals pass the receiver's filter;
         * data from an accept signal is forwarded to onInviteeAccepted.
         */
        String businessID = BUSINESS_ID, action, inviteId, data;
        /**
         * signal() copies roomId and callType from the current session; sweetCardCount is filled
         * only for invites.
         */
        int roomId, callType, sweetCardCount;
        /**
         * Set only on invites; the callee's admission checks read it.
         */
        List<String> invitees;
    }

    private final Context context;
    /**
     * Runs the invite and reconnect timeouts, delayed rejects and the replay of staged
     * invitations.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final TRTCCloud trtc;
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback while the
     * loops below iterate.
     */
    private final List<TRTCAVCallListener> listeners = new CopyOnWriteArrayList<>();
    /** The listeners there when the current outgoing call was made: its screen among them. */
    private List<TRTCAVCallListener> callListeners = Collections.emptyList();
    /**
     * Invitations offered for handling or deferred while another call runs; exitAndReset takes a
     * deferred one and replays it.
     */
    private final PendingInvitationStore pending = new PendingInvitationStore();
    /**
     * remoteUsers holds expected peers now in the room, pendingInvitees invited users with no
     * answer yet, videoUsers users whose video is on; exitAndReset empties all three.
     */
    private final Set<String> remoteUsers = new HashSet<>(), pendingInvitees = new HashSet<>(), videoUsers = new HashSet<>();
    /**
     * Kept as fields so removeCallbacks cancels the same Runnable instances that postDelayed
     * queued.
     */
    private final Runnable noResponse = this::onInviteTimeout, reconnectTimeout = this::onReconnectTimeout;

    /**
     * onCalling spans from call or invite until reset; accepted is set only by accept() on an
     * incoming call; inRoom lasts from enterRoom until exitAndReset.
     */
    private boolean onCalling, accepted, inRoom;
    /**
     * sponsor is empty on outgoing calls and the caller's id on incoming ones, which is how
     * methods tell the two apart; peer is the other party either way; trtcUserId is the own id
     * used in the room.
     */
    private String callId = "", sponsor = "", peer = "", trtcUserId = "";
    private int roomId, mediaType;
    /**
     * When the current incoming invitation arrived, on elapsedRealtime so wall-clock changes do
     * not affect the reject delay.
     */
    private long invitedAt;
    /**
     * Volatile because the getters may be read from other threads; connectedAt stays 0 until the
     * peer first enters.
     */
    private volatile long connectedAt;
    private volatile int connectionState;
    private volatile boolean localLost;

    private final V2TIMAdvancedMsgListener imListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            // Only custom elements can hold signals; text and other elements are dropped.
            if (msg.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return;
            Signal s;
            // Malformed JSON is swallowed so one bad message cannot break the listener.
            try {
                s = gson.fromJson(new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8), Signal.class);
            } catch (RuntimeException e) {
                return;
            }
            // Gifts and other custom messages carry a different businessID and stop here.
            if (s != null && BUSINESS_ID.equals(s.businessID) && s.action != null) onSignal(msg.getSender(), s);
        }
    };

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            // A positive result is success with error 0; otherwise the result itself, cast to int,
            // is passed on as the error code.
            for (TRTCAVCallListener l : listeners) l.onEnterRoomResult(result > 0, result > 0 ? 0 : (int) result);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Events outside a room, or from a user CallSessionPolicy does not accept as the
            // expected peer, are ignored.
            if (!inRoom || !CallSessionPolicy.isExpectedRemoteUser("", peer, userId)) return;
            remoteUsers.add(userId);
            // Set on the first entry only, so a peer re-entering after a drop keeps the original
            // connect time.
            if (connectedAt == 0L) connectedAt = SystemClock.elapsedRealtime();
            // The peer has joined, so the outgoing no-answer timer must not fire.
            main.removeCallbacks(noResponse);
            // Assigned directly rather than through setState, because listeners get the change
            // with the peer's id just below.
            connectionState = 2;
            for (TRTCAVCallListener l : listeners) l.onUserEnter(userId);
            for (TRTCAVCallListener l : listeners) l.onCallConnectionStateChanged(2, userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // remove returns false for users never tracked, which filters out leaves of unexpected
            // users.
            if (!inRoom || !remoteUsers.remove(userId)) return;
            videoUsers.remove(userId);
            for (TRTCAVCallListener l : listeners) l.onUserLeave(userId);
            // With the last peer gone and nobody still invited, the call ends.
            endIfNobodyLeft();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Tracked for isRemoteVideoAvailable whether or not the user is the peer.
            if (available) videoUsers.add(userId);
            else videoUsers.remove(userId);
            for (TRTCAVCallListener l : listeners) l.onUserVideoAvailable(userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            for (TRTCAVCallListener l : listeners) l.onUserAudioAvailable(userId, available);
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            for (TRTCAVCallListener l : listeners) l.onRecvCustomCmdMsg(userId, cmdID, seq, message);
        }

        @Override
        public void onConnectionLost() {
            // Ignored outside a room.
            if (!inRoom) return;
            localLost = true;
            setState(3, trtcUserId);
            // If onConnectionRecovery does not cancel this within 30 s, onReconnectTimeout hangs
            // up.
            main.postDelayed(reconnectTimeout, RECONNECT_TIMEOUT_MS);
        }

        @Override
        public void onConnectionRecovery() {
            main.removeCallbacks(reconnectTimeout);
            localLost = false;
            // Back to 1 (connecting) when the peer has not entered yet, else 2 (connected).
            if (inRoom) setState(remoteUsers.isEmpty() ? 1 : 2, trtcUserId);
        }
    };

    /** The engine of this application (a new one for a new application). */
    public static synchronized ITRTCAVCall sharedInstance(Context context) {
        // The application context keeps no activity alive, and comparing it gives a new
        // application a new engine.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) sInstance = new TRTCAVCallImpl(app);
        // Registered on each call of this method, for whichever instance is current.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(sInstance.imListener);
        return sInstance;
    }

    private TRTCAVCallImpl(Context context) {
        this.context = context;
        trtc = TRTCCloud.sharedInstance(context);
        // TRTC keeps one listener, so this engine receives all room events of the shared cloud.
        trtc.setListener(trtcListener);
    }

    public boolean isWaitingLastActivityFinished() {
        return waitingLastActivityFinished;
    }

    public void setWaitingLastActivityFinished(boolean waiting) {
        waitingLastActivityFinished = waiting;
    }

    @Override
    public void addListener(TRTCAVCallListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener gets an event
        // once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(TRTCAVCallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int call(String userId, int type) {
        // A non-zero policy result (1 or 2, as ITRTCAVCall.call documents) is returned without
        // touching the current session.
        int result = CallSessionPolicy.c2cOutgoingReplacementResult(onCalling, sponsor, false, !remoteUsers.isEmpty());
        if (result != 0) return result;
        if (onCalling) {
            // The replaced invitation's screen ends as on a cancel; a screen added for this call since does not.
            List<TRTCAVCallListener> replaced = callListeners;
            cancel();
            for (TRTCAVCallListener l : replaced) if (listeners.contains(l)) l.onCallingCancel();
        }
        // Snapshot of the screens present now, used if this call is itself replaced later.
        callListeners = new ArrayList<>(listeners);
        onCalling = true;
        callId = UUID.randomUUID().toString();
        // nextInt(900000) gives 0 to 899999, so the room id is a six-digit number from 100000 to
        // 999999.
        roomId = 100000 + new Random().nextInt(900000);
        mediaType = type;
        peer = userId;
        pendingInvitees.add(userId);
        // The own numeric account id from the login record is the TRTC user id.
        trtcUserId = ProfileManager.getInstance().getUserModel().userId;
        // The caller waits in the room; the callee's arrival there, not the accept signal, marks
        // the call connected.
        enterRoom();
        Signal s = signal("invite", callId);
        s.invitees = Collections.singletonList(userId);
        s.sweetCardCount = mSweetCardCount;
        // Captured so a late send failure for an earlier call cannot tear down a newer one; the
        // callback compares it with the callId current at that time.
        String id = callId;
        send(userId, s, code -> {
            if (!id.equals(callId)) return;
            exitAndReset();
            for (TRTCAVCallListener l : listeners) l.onError(code, code == 20007 ? "blocked by the receiver" : "invite failed");
        });
        // Armed after sending; cleared when the peer enters the room or the session resets.
        main.postDelayed(noResponse, INVITE_TIMEOUT_MS);
        return 0;
    }

    @Override
    public boolean accept(String inviteId) {
        // Only the invite id is checked; room 0 and an empty sponsor are what the policy gets for
        // the other two.
        if (!isCurrentIncomingCall(inviteId, 0, "")) return false;
        // A repeated accept reports success without sending a second accept or re-entering the
        // room.
        if (accepted) return true;
        accepted = true;
        // The invitation leaves the pending store before the answer goes out.
        pending.clear(inviteId);
        send(sponsor, signal("accept", callId), null);
        enterRoom();
        // State 1 (connecting) until the caller shows up in the room.
        setState(1, trtcUserId);
        return true;
    }

    @Override
    public void reject(String inviteId) {
        if (isCurrentIncomingCall(inviteId, 0, "")) rejectCurrent("reject");
    }

    @Override
    public void rejectForInsufficientBalance() {
        // A non-empty sponsor means the current call is incoming; no invite id is checked here.
        if (onCalling && !sponsor.isEmpty()) rejectCurrent("reject_balance");
    }

    @Override
    public void rejectForUnavailableUi(String inviteId) {
        reject(inviteId);
    }

    @Override
    public void hangup() {
        if (!onCalling) return;
        // An unanswered incoming invitation is declined rather than hung up.
        if (!sponsor.isEmpty() && !accepted) {
            rejectCurrent("reject");
            return;
        }
        // The same policy check cancel() uses decides whether the peer gets cancel (still ringing)
        // or hangup.
        boolean pendingOutgoing = CallSessionPolicy.canCancelPendingOutgoing(onCalling, callId, sponsor, false, !remoteUsers.isEmpty(), callId);
        send(peer, signal(pendingOutgoing ? "cancel" : "hangup", callId), null);
        exitAndReset();
    }

    @Override
    public void hangup(String inviteId) {
        if (isCurrentCall(inviteId)) hangup();
    }

    @Override
    public void cancel() {
        // Does nothing when the policy finds no pending outgoing invitation, e.g. after the peer
        // joined.
        if (!CallSessionPolicy.canCancelPendingOutgoing(onCalling, callId, sponsor, false, !remoteUsers.isEmpty(), callId)) return;
        send(peer, signal("cancel", callId), null);
        exitAndReset();
    }

    @Override
    public void destroy() {
        // hangup returns at once when no call is active; the room is exited either way.
        hangup();
        trtc.exitRoom();
    }

    @Override
    public boolean isCurrentIncomingCall(String inviteId, int roomId, String sponsorUserId) {
        return CallSessionPolicy.isCurrentIncomingCall(onCalling, callId, this.roomId, sponsor, inviteId, roomId, sponsorUserId);
    }

    @Override
    public boolean isCurrentCall(String inviteId) {
        return CallSessionPolicy.isCurrentCall(onCalling, callId, inviteId);
    }

    @Override
    public void openCamera(boolean isFrontCamera, TXCloudVideoView view) {
        trtc.startLocalPreview(isFrontCamera, view);
    }

    @Override
    public void closeCamera() {
        trtc.stopLocalPreview();
    }

    @Override
    public void switchCamera(boolean isFrontCamera) {
        trtc.switchCamera();
    }

    @Override
    public void setMicMute(boolean isMute) {
        trtc.muteLocalAudio(isMute);
    }

    @Override
    public void setHandsFree(boolean isHandsFree) {
        // Speaker when hands-free, earpiece otherwise.
        trtc.setAudioRoute(isHandsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    @Override
    public void startRemoteView(String userId, TXCloudVideoView view) {
        // Always the main (big) stream.
        trtc.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    @Override
    public void stopRemoteView(String userId) {
        trtc.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    @Override
    public boolean isRemoteVideoAvailable(String userId) {
        return videoUsers.contains(userId);
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public int getRoomId() {
        return roomId;
    }

    @Override
    public long getCallConnectedElapsedRealtime() {
        return connectedAt;
    }

    @Override
    public int getCallConnectionState() {
        return connectionState;
    }

    @Override
    public boolean isLocalConnectionUnavailable() {
        return localLost;
    }

    @Override
    public TRTCCloud getTRTCCloud() {
        return trtc;
    }

    @Override
    public void sendGiftMessage(GiftBean giftBean, String orderId, int number) {
        // Nothing is sent for a null gift or when no call has a peer.
        if (giftBean == null || peer.isEmpty()) return;
        Map<String, Object> gift = new HashMap<>();
        // businessID "gift" keeps receiving engines from treating this message as a call signal.
        gift.put("businessID", "gift");
        gift.put("gift", giftBean);
        gift.put("orderNo", orderId);
        gift.put("giftNumber", number);
        sendCustom(peer, gson.toJson(gift));
    }

    @Override
    public void acceptGift(String json, String userId) {
        // The given JSON goes unchanged to the given user.
        sendCustom(userId, json);
    }

    private void onSignal(String from, Signal s) {
        // A signal belongs to this session only if a call is active and its inviteId is the
        // current callId.
        boolean current = onCalling && callId.equals(s.inviteId);
        switch (s.action) {
            case "invite":
                // Invites are judged by onInvite whatever the current state.
                onInvite(from, s);
                break;
            case "accept":
                // remove succeeds once per invitee, so a repeated accept is reported only once.
                if (current && pendingInvitees.remove(from)) {
                    for (TRTCAVCallListener l : listeners) l.onInviteeAccepted(s.inviteId, from, s.data);
                }
                break;
            case "reject":
            case "reject_balance":
            case "busy":
                if (current && pendingInvitees.remove(from)) {
                    for (TRTCAVCallListener l : listeners) {
                        // Listeners learn which kind of refusal came: reject, busy, or
                        // reject_balance for low balance.
                        if ("reject".equals(s.action)) l.onReject(from);
                        else if ("busy".equals(s.action)) l.onLineBusy(from);
                        else l.onRejectForInsufficientBalance(from);
                    }
                    // With the invitee having refused and no one in the room, the call ends with
                    // onCallEnd.
                    endIfNobodyLeft();
                }
                break;
            case "cancel":
            case "hangup":
            case "timeout":
                // Cleared even when not current, so a staged invitation withdrawn by its caller is
                // never replayed.
                pending.clear(s.inviteId);
                // Only the current session's peer can end it.
                if (!current || !from.equals(peer)) break;
                // Computed before exitAndReset, which clears accepted and remoteUsers.
                boolean connected = accepted || !remoteUsers.isEmpty();
                exitAndReset();
                for (TRTCAVCallListener l : listeners) {
                    // A connected call reports onCallEnd; an unconnected one reports a timeout or
                    // a cancel.
                    if (connected) l.onCallEnd();
                    else if ("timeout".equals(s.action)) l.onCallingTimeout();
                    else l.onCallingCancel();
                }
                break;
            default:
                break;
        }
    }

    private void onInvite(String from, Signal s) {
        if (onCalling) {
            // Already in a call: the sender gets busy with its own invite id.
            send(from, signal("busy", s.inviteId), null);
            return;
        }
        String businessId = ProfileManager.getInstance().getUserModel().userId;
        String imId = V2TIMManager.getInstance().getLoginUser();
        // The TRTC id is refreshed from the login record only when no room is entered.
        if (!inRoom) trtcUserId = businessId;
        // The whole signal is kept as JSON so exitAndReset can replay it through onSignal.
        PendingInvitationStore.Invitation invitation = new PendingInvitationStore.Invitation(s.inviteId, from, "", s.invitees, gson.toJson(s));
        // Handled now, staged for later, or, when neither policy allows it, dropped without an
        // answer.
        if (CallAdmissionPolicy.canHandleInvitation(s.invitees, businessId, imId, trtcUserId)) {
            pending.offer(invitation);
            startIncoming(from, s);
        } else if (CallAdmissionPolicy.canStageInvitation(s.invitees, businessId, imId)) {
            pending.defer(invitation);
        }
    }

    private void startIncoming(String from, Signal s) {
        onCalling = true;
        accepted = false;
        callId = s.inviteId;
        // The caller is both sponsor and peer for an incoming call.
        sponsor = peer = from;
        roomId = s.roomId;
        mediaType = s.callType;
        // The caller's sweet-card count is kept for the ring screen.
        mSweetCardCount = s.sweetCardCount;
        invitedAt = SystemClock.elapsedRealtime();
        // Listeners hear of the invitation at once; the ring screen waits for the profile lookup.
        for (TRTCAVCallListener l : listeners) l.onInvited(from, s.invitees, false, s.callType);
        // Copies for the async callback, since the fields may change or reset before it answers.
        String id = callId;
        int room = roomId, type = mediaType;
        ProfileManager.getInstance().getUserInfoByUserId(from, new ProfileManager.GetUserInfoCallback() {
            @Override
            public void onSuccess(UserModel model) {
                showRingScreen(id, room, type, model);
            }

            @Override
            public void onFailed(int code, String msg) {
                UserModel model = new UserModel();
                // Without a profile, the caller's id stands in as both id and name.
                model.userId = model.userName = from;
                showRingScreen(id, room, type, model);
            }
        });
    }

    private void showRingScreen(String inviteId, int room, int type, UserModel caller) {
        // Skipped if the invitation was cancelled, replaced or rejected while the profile was
        // loading.
        if (!isCurrentIncomingCall(inviteId, room, caller.userId)) return;
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity and
        // has no task of its own.
        Intent intent = new Intent().setClassName(context, "com.lanvozo.message.ui.call.CallActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("result", caller)
                .putExtra("type", type)
                .putExtra("CallRoomID", room)
                .putExtra("CallInviteId", inviteId);
        context.startActivity(intent);
    }

    /** Ends the current incoming invitation now; its answer leaves once the invitation is a moment old. */
    private void rejectCurrent(String action) {
        // Captured first because exitAndReset empties sponsor and callId.
        String to = sponsor, id = callId;
        // The wait CallSessionPolicy computes from the invitation's arrival time, the current time
        // and REJECT_MIN_AGE_MS.
        long delay = CallSessionPolicy.remainingIncomingRejectDelay(invitedAt, SystemClock.elapsedRealtime(), REJECT_MIN_AGE_MS);
        pending.clear(id);
        // The session ends locally at once; only the answer message is delayed.
        exitAndReset();
        main.postDelayed(() -> send(to, signal(action, id), null), delay);
    }

    private void onInviteTimeout() {
        // Acts only on an active outgoing call that nobody has joined.
        if (!onCalling || !sponsor.isEmpty() || !remoteUsers.isEmpty()) return;
        // Iterates a copy because entries are removed inside the loop.
        for (String user : new ArrayList<>(pendingInvitees)) {
            send(user, signal("timeout", callId), null);
            pendingInvitees.remove(user);
            // Each unanswered invitee gets a timeout signal and a local onNoResp.
            for (TRTCAVCallListener l : listeners) l.onNoResp(user);
        }
        // With every invitee removed and nobody in the room, this ends the call.
        endIfNobodyLeft();
    }

    private void onReconnectTimeout() {
        // A late firing after the room was left is ignored.
        if (!inRoom) return;
        // State 5 is reported before the reset, which zeroes connectionState without an event.
        setState(5, trtcUserId);
        send(peer, signal("hangup", callId), null);
        exitAndReset();
        for (TRTCAVCallListener l : listeners) l.onCallEnd();
    }

    private void endIfNobodyLeft() {
        // Ends only when CallSessionPolicy says so, given whether anyone is in the room or still
        // invited.
        if (!CallSessionPolicy.shouldEndCallAfterParticipantChange(onCalling, !remoteUsers.isEmpty(), !pendingInvitees.isEmpty())) return;
        exitAndReset();
        for (TRTCAVCallListener l : listeners) l.onCallEnd();
    }

    private void enterRoom() {
        // Set before entering so the TRTC callbacks that follow are accepted.
        inRoom = true;
        // The TRTC scene follows the call type: the video call scene for TYPE_VIDEO_CALL, the
        // audio call scene otherwise.
        int scene = mediaType == TYPE_VIDEO_CALL ? TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL : TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL;
        trtc.enterRoom(new TRTCCloudDef.TRTCParams(0, trtcUserId, "", roomId, "", ""), scene);
        // Local audio starts in speech quality for both call types; video starts only through
        // openCamera.
        trtc.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
    }

    private void exitAndReset() {
        // Runs before callId is blanked so the pending entry of the ending call is found.
        pending.clear(callId);
        main.removeCallbacks(noResponse);
        main.removeCallbacks(reconnectTimeout);
        // Media is stopped only if this session entered the room.
        if (inRoom) {
            trtc.stopLocalPreview();
            trtc.stopLocalAudio();
            trtc.exitRoom();
        }
        inRoom = accepted = onCalling = localLost = false;
        callId = sponsor = peer = "";
        // connectionState returns to 0 silently; listeners get no state event for it.
        roomId = mediaType = connectionState = 0;
        connectedAt = 0L;
        remoteUsers.clear();
        pendingInvitees.clear();
        videoUsers.clear();
        // A staged invitation is replayed only now that no call is active.
        PendingInvitationStore.Invitation staged = pending.takePending();
        // Posted rather than called directly so it runs after the current caller finishes, on the
        // reset state.
        if (staged != null) main.post(() -> onSignal(staged.getInviter(), gson.fromJson(staged.getData(), Signal.class)));
    }

    private void setState(int state, String userId) {
        // Stores the new connection state and broadcasts it to every listener.
        connectionState = state;
        for (TRTCAVCallListener l : listeners) l.onCallConnectionStateChanged(state, userId);
    }

    private Signal signal(String action, String inviteId) {
        Signal s = new Signal();
        s.action = action;
        s.inviteId = inviteId;
        // Carries the current session's room and media type, whatever the action.
        s.roomId = roomId;
        s.callType = mediaType;
        return s;
    }

    private interface SendError {
        void on(int code);
    }

    private void send(String to, Signal s, SendError error) {
        // An empty recipient, e.g. after a reset, sends nothing.
        if (to == null || to.isEmpty()) return;
        byte[] data = gson.toJson(s).getBytes(StandardCharsets.UTF_8);
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(data);
        // The true argument is V2TIM's online-only flag, so signals are not kept for offline
        // users; gifts in sendCustom pass false.
        V2TIMManager.getMessageManager().sendMessage(message, to, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, true, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage m) {
            }

            @Override
            public void onError(int code, String desc) {
                // Only send failures are reported, and only when a handler is given.
                if (error != null) error.on(code);
            }
        });
    }

    private void sendCustom(String to, String json) {
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(json.getBytes(StandardCharsets.UTF_8));
        // No callback, so the outcome of a gift message is not reported.
        V2TIMManager.getMessageManager().sendMessage(message, to, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, null);
    }
}
