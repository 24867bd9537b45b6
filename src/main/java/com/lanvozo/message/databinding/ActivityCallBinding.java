/*
 * Looks up activity_call's views one by one with findViewById and wraps the included toolbar view
 * in its own binding. setActivity is the one place where clicks are wired: it points the hang-up,
 * dialing and close-camera-dialing layouts at the activity through ViewKt.onSingleClick. Nothing
 * is deferred, so executeBindings and invalidateAll do nothing and hasPendingBindings reports
 * false.
 */
package com.lanvozo.message.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.message.BR;
import com.lanvozo.message.R;
import com.lanvozo.message.ui.call.CallActivity;

/** The binding of activity_call: its views, and clicks of the marked ones going to activity.click. */
public class ActivityCallBinding extends ViewDataBinding {
    public final com.tencent.rtmp.ui.TXCloudVideoView tXCloudVideoView;
    public final android.widget.LinearLayout llHangup;
    public final android.widget.LinearLayout llDialing;
    public final android.widget.LinearLayout llCloseCameraDialing;
    public final android.widget.ImageView ivDefault;
    public final android.widget.ImageView ivCover;
    public final android.widget.ImageView ivDialing;
    public final android.widget.TextView tvTip;
    public final android.widget.TextView tvTip2;
    public final android.widget.TextView tvPrice;
    public final com.lanvozo.common.databinding.LayoutCommonToolbarBinding toolbarLayout;
    @Nullable
    protected CallActivity mActivity;

    public ActivityCallBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 0 means no observable fields are watched for changes.
        super(component, root, 0);
        tXCloudVideoView = root.findViewById(R.id.tXCloudVideoView);
        llHangup = root.findViewById(R.id.llHangup);
        llDialing = root.findViewById(R.id.llDialing);
        llCloseCameraDialing = root.findViewById(R.id.llCloseCameraDialing);
        ivDefault = root.findViewById(R.id.ivDefault);
        ivCover = root.findViewById(R.id.ivCover);
        ivDialing = root.findViewById(R.id.ivDialing);
        tvTip = root.findViewById(R.id.tvTip);
        tvTip2 = root.findViewById(R.id.tvTip2);
        tvPrice = root.findViewById(R.id.tvPrice);
        // The toolbar binding is built directly from the included view found by
        // R.id.toolbarLayout.
        toolbarLayout = new com.lanvozo.common.databinding.LayoutCommonToolbarBindingImpl(component, root.findViewById(R.id.toolbarLayout));
        root.setTag(null);
        setRootTag(root);
    }

    public void setActivity(@Nullable CallActivity activity) {
        mActivity = activity;
        // A null activity passes null in place of activity::click to all three views.
        View.OnClickListener listener = activity == null ? null : activity::click;
        for (View v : new View[]{llHangup, llDialing, llCloseCameraDialing}) ViewKt.onSingleClick(v, null, null, listener);
    }

    @Nullable
    public CallActivity getActivity() {
        return mActivity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.activity is accepted; other ids return false.
        if (variableId != BR.activity) return false;
        setActivity((CallActivity) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Empty because setActivity already wires the listeners at once.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    /**
     * Returns false because no binding work is ever queued.
     */
    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
