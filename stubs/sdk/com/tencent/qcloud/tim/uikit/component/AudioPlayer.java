// Stand-in for the old TUIKit UI kit's audio player: plays a file or URL with the platform MediaPlayer.
package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaPlayer;

public class AudioPlayer {
    public interface Callback {
        void onCompletion(Boolean success);
    }

    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer player;
    private Callback callback;

    public static AudioPlayer getInstance() { return INSTANCE; }

    public void startPlay(String path, Callback callback) {
        stopPlay();
        this.callback = callback;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> finish(true));
            player.setOnErrorListener((mp, what, extra) -> finish(false));
            player.prepareAsync();
        } catch (Exception e) {
            finish(false);
        }
    }

    /** Stops playing; the callback hears success false. */
    public void stopPlay() { finish(false); }

    private boolean finish(boolean success) {
        if (player != null) player.release();
        player = null;
        Callback cb = callback;
        callback = null;
        if (cb != null) cb.onCompletion(success);
        return true;
    }
}
