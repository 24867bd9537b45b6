// Stand-in for the old TUIKit UI kit's input bar: a text field and a send button. With the app's SendMessageListener
// the raw input goes to the app (which checks and settles it) instead of being sent here.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.component.face.Emoji;

public class InputLayout extends LinearLayout {
    public interface SendMessageListener {
        void onSendAudio(String audioRecordPath, int duration);

        void onSendText(String content);

        void onSendCustomEmoji(int groupIndex, Emoji emoji);

        void onVoiceFailByPermission();
    }

    private final EditText input;
    private SendMessageListener listener;

    public InputLayout(Context context) { this(context, null); }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setHint("说点什么吧");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty() || listener == null) return;
            listener.onSendText(text);
            input.setText("");
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInputText() { return input; }

    public void setSendMessageListener(SendMessageListener listener) { this.listener = listener; }
}
