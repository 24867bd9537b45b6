// Stand-in for the TRTC media SDK (native: camera, codec, network): plain. Rooms and their members live in
// memory in this process, so parties in one room see each other enter and leave, see each other's camera state
// and receive each other's custom commands; video views show their placeholder. party(id) is another user for tests.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {
    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud shared;
    private final TXBeautyManager beauty = new TXBeautyManager();
    private TRTCCloudListener listener;
    private String userId;
    private int roomId;
    private boolean camera, audio, connected = true;
    private int seq;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) shared = new TRTCCloud();
        return shared;
    }

    /** Another user's TRTC client in this process (tests and the start harness). */
    public static TRTCCloud party(TRTCCloudListener listener) {
        TRTCCloud c = new TRTCCloud();
        c.listener = listener;
        return c;
    }

    /** Empties every room. */
    public static void reset() {
        synchronized (ROOMS) {
            ROOMS.clear();
            if (shared != null) {
                shared.userId = null;
                shared.camera = shared.audio = false;
                shared.connected = true;
            }
        }
    }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }

    public TXBeautyManager getBeautyManager() { return beauty; }

    /**
     * Unlike TRTC, whose onEnterRoom reports how many milliseconds entering took, this stub always
     * passes 1, and it ignores the scene.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        exitRoom();
        List<TRTCCloud> others;
        synchronized (ROOMS) {
            userId = params.userId;
            roomId = params.roomId;
            List<TRTCCloud> room = ROOMS.computeIfAbsent(roomId, k -> new ArrayList<>());
            others = new ArrayList<>(room);
            room.add(this);
        }
        post(this, l -> l.onEnterRoom(1));
        String me = userId;
        for (TRTCCloud o : others) {
            String id = o.userId;
            post(o, l -> l.onRemoteUserEnterRoom(me));
            post(this, l -> l.onRemoteUserEnterRoom(id));
            if (camera) post(o, l -> l.onUserVideoAvailable(me, true));
            if (o.camera) post(this, l -> l.onUserVideoAvailable(id, true));
            if (audio) post(o, l -> l.onUserAudioAvailable(me, true));
            if (o.audio) post(this, l -> l.onUserAudioAvailable(id, true));
        }
    }

    /**
     * Unlike TRTC, this stub gives the leaving client no onExitRoom callback; only the other
     * members hear onRemoteUserLeaveRoom.
     */
    public void exitRoom() {
        if (userId == null) return;
        String me = userId;
        for (TRTCCloud o : members()) if (o != this) post(o, l -> l.onRemoteUserLeaveRoom(me, 0));
        synchronized (ROOMS) {
            List<TRTCCloud> room = ROOMS.get(roomId);
            if (room != null) room.remove(this);
        }
        userId = null;
    }

    /**
     * Only the camera flag changes: frontCamera and the view are ignored, so nothing is previewed,
     * unlike TRTC.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) { setCamera(true); }

    public void stopLocalPreview() { setCamera(false); }

    public void switchCamera() {}

    public void startLocalAudio(int quality) {
        audio = true;
        String me = userId;
        for (TRTCCloud o : members()) if (o != this) post(o, l -> l.onUserAudioAvailable(me, true));
    }

    /**
     * Unlike TRTC, the other members get no onUserAudioAvailable(false) call here.
     */
    public void stopLocalAudio() { audio = false; }

    /**
     * Empty body: the mute is ignored here, unlike TRTC, which stops sending local audio.
     */
    public void muteLocalAudio(boolean mute) {}

    public void setAudioRoute(int route) {}

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {}

    public void stopRemoteView(String userId, int streamType) {}

    /** Delivered to every other member of the room (cmdID 1..10, at most 1 KB); false when not connected. */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        if (userId == null || !connected || cmdID < 1 || cmdID > 10 || data == null || data.length > 1024) return false;
        String me = userId;
        int s = ++seq;
        for (TRTCCloud o : members()) if (o != this) post(o, l -> l.onRecvCustomCmdMsg(me, cmdID, s, data));
        return true;
    }

    /** The network of this client goes down or comes back (tests). */
    public void setConnected(boolean up) {
        if (connected == up) return;
        connected = up;
        post(this, l -> {
            if (up) l.onConnectionRecovery();
            else l.onConnectionLost();
        });
    }

    private void setCamera(boolean on) {
        if (camera == on) return;
        camera = on;
        String me = userId;
        if (me != null) for (TRTCCloud o : members()) if (o != this) post(o, l -> l.onUserVideoAvailable(me, on));
    }

    private List<TRTCCloud> members() {
        synchronized (ROOMS) {
            List<TRTCCloud> room = userId == null ? null : ROOMS.get(roomId);
            return room == null ? new ArrayList<>() : new ArrayList<>(room);
        }
    }

    private interface Event {
        void on(TRTCCloudListener l);
    }

    private static void post(TRTCCloud to, Event e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TRTCCloudListener l = to.listener;
            if (l != null) e.on(l);
        });
    }
}
