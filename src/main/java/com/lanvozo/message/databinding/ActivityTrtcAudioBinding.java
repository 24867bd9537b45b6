/*
 * Exposes the audio call screen's views, each found by id once in the constructor, and sends
 * clicks on the microphone, hang-up and speaker views to the bound activity's click method.
 * setActivity does the wiring, either called directly or reached through setVariable with
 * BR.activity. Nothing is observed or deferred, so executeBindings, invalidateAll and
 * hasPendingBindings have no work.
 */
package com.lanvozo.message.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.message.BR;
import com.lanvozo.message.R;
import com.lanvozo.message.ui.call.TRTCAudioCallActivity;

/** The binding of activity_trtc_audio: its views, and clicks of the marked ones going to activity.click. */
public class ActivityTrtcAudioBinding extends ViewDataBinding {
    public final ImageView ivCover;
    public final TextView tvName, tvTip, tvTime, tvPrice, tvCountdown, tvMic, tvHangup, tvSpeaker;
    @Nullable
    protected TRTCAudioCallActivity mActivity;

    public ActivityTrtcAudioBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Zero observed fields, which is why onFieldChange can always answer false.
        super(component, root, 0);
        ivCover = root.findViewById(R.id.ivCover);
        tvName = root.findViewById(R.id.tvName);
        tvTip = root.findViewById(R.id.tvTip);
        tvTime = root.findViewById(R.id.tvTime);
        tvPrice = root.findViewById(R.id.tvPrice);
        tvCountdown = root.findViewById(R.id.tvCountdown);
        tvMic = root.findViewById(R.id.tvMic);
        tvHangup = root.findViewById(R.id.tvHangup);
        tvSpeaker = root.findViewById(R.id.tvSpeaker);
        // The root's tag is cleared so that setRootTag can attach this binding to it.
        root.setTag(null);
        setRootTag(root);
    }

    public void setActivity(@Nullable TRTCAudioCallActivity activity) {
        mActivity = activity;
        // A null activity yields a null listener, which is handed to each of the three views in
        // place of a handler.
        View.OnClickListener listener = activity == null ? null : activity::click;
        for (View v : new View[]{tvMic, tvHangup, tvSpeaker}) ViewKt.onSingleClick(v, null, null, listener);
    }

    @Nullable
    public TRTCAudioCallActivity getActivity() {
        return mActivity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false; a value of another type fails the cast with
        // ClassCastException.
        if (variableId != BR.activity) return false;
        setActivity((TRTCAudioCallActivity) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
