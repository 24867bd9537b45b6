// Stand-in for the old TUIKit UI kit's message list: a chat's messages, oldest first, below an empty header row
// (adapter position = index + 1). Taps go to OnItemLongClickListener (onMessageLayoutClick is the app's), custom
// messages draw through OnCustomMessageDrawListener, showItemPopMenu(role, ...) is the app's form of the item menu.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.common.callback.VisibleItemsListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {
    public interface OnItemLongClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onMessageLayoutClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnCustomMessageDrawListener {
        void onDraw(ICustomMessageViewGroup parent, MessageInfo info, int position);
    }

    private final List<MessageInfo> data = new ArrayList<>();
    private OnItemLongClickListener itemListener;
    private OnCustomMessageDrawListener drawListener;

    public MessageLayout(Context context) { this(context, null); }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public List<MessageInfo> getData() { return data; }

    public void setData(List<MessageInfo> list) {
        data.clear();
        data.addAll(list);
        getAdapter().notifyDataSetChanged();
        scrollToPosition(data.size());
    }

    public void addMessage(MessageInfo info) {
        data.add(info);
        getAdapter().notifyItemInserted(data.size());
        scrollToPosition(data.size());
    }

    public void setOnItemClickListener(OnItemLongClickListener listener) { itemListener = listener; }

    public OnItemLongClickListener getOnItemClickListener() { return itemListener; }

    public void setOnCustomMessageDrawListener(OnCustomMessageDrawListener listener) { drawListener = listener; }

    /** The app's: after each scroll the listener hears the adapter positions shown. */
    public void setVisibleItemsListener(VisibleItemsListener listener) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                if (state != SCROLL_STATE_IDLE) return;
                LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
                List<Integer> shown = new ArrayList<>();
                for (int i = lm.findFirstVisibleItemPosition(); i >= 0 && i <= lm.findLastVisibleItemPosition(); i++) shown.add(i);
                listener.onItemsVisible(shown);
            }
        });
    }

    /** The item menu: copy for a text message. role is the app's and not read here. */
    public void showItemPopMenu(int role, int index, MessageInfo info, View view) {
        if (info == null || info.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) return;
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add("复制").setOnMenuItemClickListener(item -> {
            ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("message", info.getExtra()));
            return true;
        });
        menu.show();
    }

    private static int dp(Context c, int v) { return (int) (v * c.getResources().getDisplayMetrics().density); }

    static final class Holder extends ViewHolder implements ICustomMessageViewGroup {
        final LinearLayout row;
        final ImageView icon;
        final FrameLayout content;

        Holder(Context c) {
            super(new LinearLayout(c));
            row = (LinearLayout) itemView;
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(c, 12), dp(c, 6), dp(c, 12), dp(c, 6));
            icon = new ImageView(c);
            icon.setBackgroundColor(0xFFDDDDDD);
            icon.setLayoutParams(new LinearLayout.LayoutParams(dp(c, 40), dp(c, 40)));
            content = new FrameLayout(c);
            content.setPadding(dp(c, 8), 0, dp(c, 8), 0);
        }

        @Override
        public void addMessageContentView(View view) { content.addView(view); }
    }

    private final class MessageAdapter extends Adapter<ViewHolder> {
        @Override public int getItemCount() { return data.size() + 1; }

        @Override public int getItemViewType(int position) { return position == 0 ? 0 : 1; }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) return new Holder(parent.getContext());
            View header = new View(parent.getContext());
            header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new ViewHolder(header) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder vh, int position) {
            if (!(vh instanceof Holder)) return;
            Holder h = (Holder) vh;
            MessageInfo info = data.get(position - 1);
            h.row.removeAllViews();
            h.row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            if (info.isSelf()) h.row.addView(h.content);
            h.row.addView(h.icon);
            if (!info.isSelf()) h.row.addView(h.content);
            h.content.removeAllViews();
            if (drawListener != null && info.getTimMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                drawListener.onDraw(h, info, position);
            } else {
                TextView text = new TextView(h.content.getContext());
                text.setText(info.getExtra());
                text.setPadding(dp(text.getContext(), 10), dp(text.getContext(), 8), dp(text.getContext(), 10), dp(text.getContext(), 8));
                text.setBackgroundColor(info.isSelf() ? 0xFFFFD6E0 : 0xFFF2F3F5);
                h.addMessageContentView(text);
            }
            h.icon.setOnClickListener(v -> { if (itemListener != null) itemListener.onUserIconClick(v, h.getAdapterPosition(), info); });
            h.content.setOnClickListener(v -> {
                if (info.getTimMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) AudioPlayer.getInstance().startPlay(info.getTimMessage().getSoundElem().getPath(), null);
                if (itemListener != null) itemListener.onMessageLayoutClick(v, h.getAdapterPosition(), info);
            });
            h.content.setOnLongClickListener(v -> {
                if (itemListener != null) itemListener.onMessageLongClick(v, h.getAdapterPosition(), info);
                return true;
            });
        }
    }
}
