/*
 * mapBindings fills a ten-slot array from activity_chat. Slot 0 is the root, and slots 1 to 5 hold
 * the tagged back button and four texts. Slots 6 to 9 hold the title, chat layout, gift video view
 * and SVGA view found by id. setActivity wires the five tagged views at once, so executeBindings
 * has nothing to do and hasPendingBindings returns false.
 */
package com.lanvozo.message.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.common.widget.giftPlayer.GiftVideoView;
import com.lanvozo.message.BR;
import com.lanvozo.message.R;
import com.lanvozo.message.ui.ChatActivity;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

/** The binding for activity_chat: variable activity, whose click(view) the tagged views call. */
public class ActivityChatBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        int[] ids = {R.id.tvTitle, R.id.chatLayout, R.id.giftVideoView, R.id.svgaImageView};
        // Each id goes to slot 6 + i, so chatLayout at index 1 lands in slot 7.
        for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], 6 + i);
    }

    @NonNull public final ImageView ivBack;
    @NonNull public final TextView tvSetting, tvGift, tvTrueWords, tvPhone, tvTitle;
    @NonNull public final ChatLayout chatLayout;
    @NonNull public final GiftVideoView giftVideoView;
    @NonNull public final SVGAImageView svgaImageView;
    @Nullable private ChatActivity mActivity;

    public ActivityChatBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots cover one root, five tagged views and four id views. No layouts are included,
        // hence null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private ActivityChatBinding(DataBindingComponent bindingComponent, View root, Object[] b) {
        super(bindingComponent, root, 1);
        ivBack = (ImageView) b[1];
        tvSetting = (TextView) b[2];
        tvGift = (TextView) b[3];
        tvTrueWords = (TextView) b[4];
        tvPhone = (TextView) b[5];
        tvTitle = (TextView) b[6];
        chatLayout = (ChatLayout) b[7];
        giftVideoView = (GiftVideoView) b[8];
        svgaImageView = (SVGAImageView) b[9];
        // Clears tags on the root and the five tagged views only; slots 6 to 9 were found by id.
        for (int i = 0; i < 6; i++) ((View) b[i]).setTag(null);
        setRootTag(root);
    }

    @Nullable
    public ChatActivity getActivity() { return mActivity; }

    /** Each tagged view calls activity.click(view). */
    public void setActivity(@Nullable ChatActivity activity) {
        mActivity = activity;
        // With no activity, null replaces the activity::click listener for all five views.
        View.OnClickListener l = activity == null ? null : activity::click;
        for (View v : new View[]{ivBack, tvSetting, tvGift, tvTrueWords, tvPhone}) ViewKt.onSingleClick(v, null, null, l);
    }

    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Other ids return false and leave mActivity unchanged.
        if (variableId != BR.activity) return false;
        setActivity((ChatActivity) variable);
        return true;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override protected void executeBindings() { }
}
