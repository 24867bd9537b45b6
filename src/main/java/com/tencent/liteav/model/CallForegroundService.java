/*
 * Keeps a foreground service with an ongoing call notification alive during a call, tied to an
 * owner ID. The static start, stop and stopCurrent helpers record or clear the current owner in
 * the shared sOwnerId under OWNER_LOCK, then send START or STOP intents that onStartCommand
 * handles. START and STOP intents arrive asynchronously, so each side re-checks the owner. A STOP
 * whose owner was replaced by a newer start is ignored, and a START whose owner was cleared before
 * it arrived undoes itself. onTaskRemoved and onDestroy clear the shared owner only while it still
 * belongs to this instance.
 */
package com.tencent.liteav.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * 通话期间保持运行的前台服务。
 * <p>
 * 服务会校验生命周期所有者，避免慢速的 stop 命令误取消已经接替当前路径的服务。
 * </p>
 */
public final class CallForegroundService extends Service {

    private static final String TAG = "CallForegroundService";
    private static final String ACTION_START = "com.tencent.liteav.model.CallForegroundService.START";
    private static final String ACTION_STOP = "com.tencent.liteav.model.CallForegroundService.STOP";
    private static final String EXTRA_OWNER_ID = "owner_id";
    private static final String EXTRA_VIDEO_CALL = "video_call";
    private static final String EXTRA_RETURN_INTENT = "return_intent";
    private static final String CHANNEL_ID = "av_call_foreground";
    private static final int NOTIFICATION_ID = 20260818;

    /**
     * sOwnerId is the owner of the latest start; the empty string means no call owns the service,
     * and every read or write of it holds OWNER_LOCK.
     */
    private static final Object OWNER_LOCK = new Object();
    private static String sOwnerId = "";

    /**
     * Owner from the last START this instance handled, compared with sOwnerId so teardown only
     * clears a record that no newer start has replaced.
     */
    private String mOwnerId = "";
    private Intent mReturnIntent;

    public static void start(Context context, String ownerId, boolean videoCall, Intent returnIntent) {
        if (context == null || TextUtils.isEmpty(ownerId)) {
            return;
        }
        // The owner is recorded before the intent is sent, so a stop issued right after start
        // already matches, and a later start overwrites it, turning the earlier owner's stop into
        // a no-op.
        synchronized (OWNER_LOCK) {
            sOwnerId = ownerId;
        }

        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CallForegroundService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_OWNER_ID, ownerId);
        intent.putExtra(EXTRA_VIDEO_CALL, videoCall);
        if (returnIntent != null) {
            intent.putExtra(EXTRA_RETURN_INTENT, new Intent(returnIntent));
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (RuntimeException e) {
            synchronized (OWNER_LOCK) {
                if (TextUtils.equals(ownerId, sOwnerId)) {
                    sOwnerId = "";
                }
            }
            Log.e(TAG, "Unable to start call foreground service", e);
        }
    }

    public static void stop(Context context, String ownerId) {
        if (context == null || TextUtils.isEmpty(ownerId)) {
            return;
        }
        // stop clears sOwnerId itself before sending STOP, so handleStopCommand then sees an empty
        // owner and proceeds; an ownerId that no longer matches returns without sending anything.
        synchronized (OWNER_LOCK) {
            if (!TextUtils.equals(ownerId, sOwnerId)) {
                return;
            }
            sOwnerId = "";
        }

        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CallForegroundService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(EXTRA_OWNER_ID, ownerId);
        try {
            // STOP uses startService because it never promotes the service, so it does not take on
            // the promotion duty that startForegroundService imposes.
            appContext.startService(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to enqueue call foreground service stop", e);
        }
    }

    /**
     * The owner is read under the lock, and stop re-checks it, so if another start changes the
     * owner in between, this stop is dropped.
     */
    public static void stopCurrent(Context context) {
        String ownerId;
        synchronized (OWNER_LOCK) {
            ownerId = sOwnerId;
        }
        if (!TextUtils.isEmpty(ownerId)) {
            stop(context, ownerId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no owner, so this start ID is ended at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        String ownerId = intent.getStringExtra(EXTRA_OWNER_ID);
        if (ACTION_STOP.equals(action)) {
            handleStopCommand(ownerId, startId);
            return START_NOT_STICKY;
        }

        // A START without an owner cannot be matched by any later stop, so it is not promoted.
        if (TextUtils.isEmpty(ownerId)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mOwnerId = ownerId;
        mReturnIntent = intent.getParcelableExtra(EXTRA_RETURN_INTENT);
        boolean videoCall = intent.getBooleanExtra(EXTRA_VIDEO_CALL, false);
        Notification notification = createNotification(videoCall, mReturnIntent, ownerId);
        try {
            // From R upward the call passes a type mask: camera plus microphone for video,
            // microphone alone for voice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int foregroundType;
                if (videoCall) {
                    foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                            | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                } else {
                    foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                }
                startForeground(NOTIFICATION_ID, notification, foregroundType);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException e) {
            // If promotion fails, this start ID is ended and the shared owner is left as it is.
            Log.e(TAG, "Unable to promote call service to foreground", e);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // If sOwnerId was emptied after this START was sent, the promotion is undone at once.
        // stopSelfResult only stops when startId is the newest, so a command queued behind this
        // one still runs.
        synchronized (OWNER_LOCK) {
            if (TextUtils.isEmpty(sOwnerId)) {
                stopForeground(true);
                stopSelfResult(startId);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * A STOP is honoured when no owner is recorded or when it names the current owner. For
     * example, stop(A) clears the owner, then start(B) sets B before STOP(A) is handled, so
     * STOP(A) returns here and B's notification stays.
     */
    private void handleStopCommand(String ownerId, int startId) {
        synchronized (OWNER_LOCK) {
            if (!TextUtils.isEmpty(sOwnerId) && !TextUtils.equals(ownerId, sOwnerId)) {
                return;
            }
        }
        stopForeground(true);
        // stopSelfResult does nothing if a newer start ID has been delivered, so a START queued
        // after this STOP keeps the service alive.
        stopSelfResult(startId);
    }

    private Notification createNotification(boolean videoCall, Intent returnIntent, String ownerId) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O. Creating one that already exists only updates its name and
        // description, so this can run on every START.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "音视频通话", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("用于保持正在进行的音视频通话");
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_menu_call)
                        .setContentTitle(videoCall ? "视频通话进行中" : "语音通话进行中")
                        .setContentText("点击返回通话")
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true)
                        .setShowWhen(false);
        // Falls back to the app's launch intent. Either way a copy is made, so the flags added
        // below do not alter mReturnIntent.
        Intent launchIntent = returnIntent != null
                ? new Intent(returnIntent)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Using ownerId.hashCode() as the request code gives each owner its own PendingIntent
            // slot. FLAG_UPDATE_CURRENT refreshes the extras for a repeated owner.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, ownerId.hashCode(), launchIntent, flags);
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops when no return activity was given or when the removed task's root is that
        // activity; removing some other task leaves the call service running.
        String removedTaskClassName = rootIntent != null && rootIntent.getComponent() != null
                ? rootIntent.getComponent().getClassName() : "";
        String returnActivityClassName = mReturnIntent != null && mReturnIntent.getComponent() != null
                ? mReturnIntent.getComponent().getClassName() : "";
        if (TextUtils.isEmpty(returnActivityClassName)
                || TextUtils.equals(removedTaskClassName, returnActivityClassName)) {
            clearOwnerIfCurrent();
            stopForeground(true);
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Clears the shared owner only if it is still this instance's, so a newer start that
        // already replaced it keeps its record.
        clearOwnerIfCurrent();
        stopForeground(true);
        super.onDestroy();
    }

    private void clearOwnerIfCurrent() {
        synchronized (OWNER_LOCK) {
            if (TextUtils.equals(mOwnerId, sOwnerId)) {
                sOwnerId = "";
            }
        }
    }
}
