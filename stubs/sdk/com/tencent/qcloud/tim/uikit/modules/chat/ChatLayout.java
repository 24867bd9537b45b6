// Stand-in for the old TUIKit UI kit's chat view over the IM stand-in: the app's video strip (layVideoShow), the
// message list of the chat's history kept live (new messages, the user's own sent elsewhere, read receipts, read
// marking) and the input bar.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvozo.common.callback.LoaddingNoDataListener;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final FrameLayout layVideoShow;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;
    private LoaddingNoDataListener noDataListener;

    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo == null || !chatInfo.getId().equals(msg.getUserID())) return;
            // The user's own messages sent from elsewhere come here too; one listed already is not added again.
            for (MessageInfo m : messageLayout.getData()) if (msg.getMsgID().equals(m.getTimMessage().getMsgID())) return;
            messageLayout.addMessage(MessageInfoUtil.TIMMessage2MessageInfo(msg));
            markRead();
        }

        @Override
        public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receipts) {
            for (V2TIMMessageReceipt r : receipts) {
                if (chatInfo == null || !chatInfo.getId().equals(r.getUserID())) continue;
                for (MessageInfo m : messageLayout.getData()) if (m.isSelf() && m.getMsgTime() <= r.getTimestamp()) m.setPeerRead(true);
                messageLayout.getAdapter().notifyDataSetChanged();
            }
        }
    };

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        layVideoShow = new FrameLayout(context);
        layVideoShow.setVisibility(GONE);
        addView(layVideoShow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The app's slot for the peer's intro video. */
    public FrameLayout getLayVideoShow() { return layVideoShow; }

    public MessageLayout getMessageLayout() { return messageLayout; }

    public InputLayout getInputLayout() { return inputLayout; }

    /** The app's: told when the history has no more messages to load (argument: how many were loaded). */
    public void setLoaddingNoDataListener(LoaddingNoDataListener listener) { noDataListener = listener; }

    /** Shows the C2C chat with info.id: its history (oldest first), then new messages as they come; marks it read. */
    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(info.getId(), 100, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                List<MessageInfo> out = new ArrayList<>();
                for (int i = list.size() - 1; i >= 0; i--) out.add(MessageInfoUtil.TIMMessage2MessageInfo(list.get(i)));
                messageLayout.setData(out);
                if (noDataListener != null && list.size() < 100) noDataListener.onNoData(String.valueOf(list.size()));
            }

            @Override
            public void onError(int code, String desc) { }
        });
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
        markRead();
    }

    /** Sends to the chat's user over IM; the message joins the list once sent, a failure shows a toast. */
    public void sendMessage(MessageInfo info, boolean retry) {
        if (info == null || chatInfo == null) return;
        V2TIMManager.getMessageManager().sendMessage(info.getTimMessage(), chatInfo.getId(), null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override public void onProgress(int progress) { }

                    @Override public void onSuccess(V2TIMMessage m) { messageLayout.addMessage(info); }

                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(getContext(), ErrorMessageConverter.convertIMError(code, desc), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void markRead() {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
        super.onDetachedFromWindow();
    }
}
