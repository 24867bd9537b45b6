// Stand-in for the old TUIKit UI kit's input bar: a text field and a send button, a hold-to-talk voice button
// (MediaRecorder), a custom-emoji panel, and photo and call buttons whose taps the app handles. With the app's
// SendMessageListener the raw input goes to the app (which checks and settles it) instead of being sent here.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tim.uikit.component.face.Emoji;

import java.io.File;

public class InputLayout extends LinearLayout {
    public interface SendMessageListener {
        void onSendAudio(String audioRecordPath, int duration);

        void onSendText(String content);

        void onSendCustomEmoji(int groupIndex, Emoji emoji);

        void onVoiceFailByPermission();
    }

    /** The custom emoji group shown in the panel and its faces. */
    public static final int EMOJI_GROUP = 1;
    public static final String[] EMOJI_FILTERS = {"pic_biaoq_1", "pic_biaoq_2", "pic_biaoq_3", "pic_biaoq_4"};

    private final EditText input;
    private final LinearLayout emojiPanel;
    private final Button photo, call;
    private SendMessageListener listener;
    private MediaRecorder recorder;
    private long recordStart;

    public InputLayout(Context context) { this(context, null); }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        addView(bar);
        input = new EditText(context);
        input.setHint("说点什么吧");
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button send = button(bar, "发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty() || listener == null) return;
            listener.onSendText(text);
            input.setText("");
        });
        LinearLayout tools = new LinearLayout(context);
        addView(tools);
        button(tools, "按住说话").setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) startRecord();
            else if (e.getAction() == MotionEvent.ACTION_UP) stopRecord();
            return true;
        });
        emojiPanel = new LinearLayout(context);
        emojiPanel.setVisibility(GONE);
        button(tools, "表情").setOnClickListener(v -> emojiPanel.setVisibility(emojiPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        photo = button(tools, "图片");
        call = button(tools, "通话");
        addView(emojiPanel);
        for (String filter : EMOJI_FILTERS) {
            TextView face = new TextView(context);
            face.setText("[" + filter + "]");
            face.setPadding(16, 16, 16, 16);
            face.setOnClickListener(v -> {
                Emoji emoji = new Emoji();
                emoji.setFilter(filter);
                if (listener != null) listener.onSendCustomEmoji(EMOJI_GROUP, emoji);
            });
            emojiPanel.addView(face);
        }
    }

    private Button button(LinearLayout row, String text) {
        Button b = new Button(getContext());
        b.setText(text);
        row.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    /** The last recording's file. */
    public File getRecordFile() { return new File(getContext().getCacheDir(), "voice_record.m4a"); }

    private void startRecord() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) listener.onVoiceFailByPermission();
            return;
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(getRecordFile().getPath());
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            recorder = null;
            if (listener != null) listener.onVoiceFailByPermission();
        }
    }

    private void stopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - recordStart + 500) / 1000);
        if (listener != null) listener.onSendAudio(getRecordFile().getPath(), seconds);
    }

    public EditText getInputText() { return input; }

    /** The app's: the photo and call buttons, whose taps the app handles. */
    public View getPhotoButton() { return photo; }

    public View getCallButton() { return call; }

    public void setSendMessageListener(SendMessageListener listener) { this.listener = listener; }
}
