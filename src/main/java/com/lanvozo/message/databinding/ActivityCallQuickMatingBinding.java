/*
 * Finds the tip and cancel texts by id in activity_call_quick_mating. When setActivity runs, it
 * wires only tvCancel to the activity's click through ViewKt.onSingleClick. The wiring happens at
 * once, so the binding never queues work: executeBindings and invalidateAll are empty and
 * hasPendingBindings returns false.
 */
package com.lanvozo.message.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.message.BR;
import com.lanvozo.message.R;
import com.lanvozo.message.ui.call.CallQuickMatingActivity;

/** The binding of activity_call_quick_mating: its views, and clicks of the marked ones going to activity.click. */
public class ActivityCallQuickMatingBinding extends ViewDataBinding {
    public final TextView tvTip, tvCancel;
    @Nullable
    protected CallQuickMatingActivity mActivity;

    /**
     * The public constructor that the module's mapper registers as the factory for this layout.
     */
    public ActivityCallQuickMatingBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        tvTip = root.findViewById(R.id.tvTip);
        tvCancel = root.findViewById(R.id.tvCancel);
        root.setTag(null);
        setRootTag(root);
    }

    public void setActivity(@Nullable CallQuickMatingActivity activity) {
        mActivity = activity;
        // With no activity, null replaces the activity::click listener.
        View.OnClickListener listener = activity == null ? null : activity::click;
        // tvTip is left without a listener.
        for (View v : new View[]{tvCancel}) ViewKt.onSingleClick(v, null, null, listener);
    }

    @Nullable
    public CallQuickMatingActivity getActivity() {
        return mActivity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids other than BR.activity return false and change nothing.
        if (variableId != BR.activity) return false;
        setActivity((CallQuickMatingActivity) variable);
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
