/*
 * mapBindings gathers the layout's root, send-SMS text, included toolbar, tip text and code view
 * into a five-slot array, and the constructor casts each slot into a field. A dirty flag links the
 * setters to executeBindings. setActivity and invalidateAll raise it and request a rebind. The
 * next executeBindings clears it and rewires the click, then runs the toolbar's own bindings on
 * every pass.
 */
package com.lanvozo.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;
import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.common.widget.code.VerifyCodeView;
import com.lanvozo.login.BR;
import com.lanvozo.login.R;
import com.lanvozo.login.ui.LoginSmsActivity;

/** The binding for activity_login_sms (abstract part and Impl in one): tvSendSms clicks go to activity::click. */
public class ActivityLoginSmsBinding extends ViewDataBinding {
    /**
     * Slot 0, the root, includes layout_common_toolbar into slot 2. The 5 here and in mapBindings
     * is the slot count.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(5);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {2},
            new int[] {com.lanvozo.common.R.layout.layout_common_toolbar});
        // tvSmsTip2 and vCode are found by id into slots 3 and 4. Slot 1, tvSendSms, comes from
        // its binding tag, which the constructor clears.
        sViewsWithIds.put(R.id.tvSmsTip2, 3);
        sViewsWithIds.put(R.id.vCode, 4);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TextView tvSendSms;
    @NonNull public final TextView tvSmsTip2;
    @NonNull public final VerifyCodeView vCode;
    protected LoginSmsActivity mActivity;
    /**
     * Starts true, so the first executeBindings wires the click even if setActivity is never
     * called.
     */
    private boolean dirty = true;

    public ActivityLoginSmsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityLoginSmsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[2];
        tvSendSms = (TextView) bindings[1];
        tvSmsTip2 = (TextView) bindings[3];
        vCode = (VerifyCodeView) bindings[4];
        ((View) bindings[0]).setTag(null);
        tvSendSms.setTag(null);
        // Makes this binding the container of the toolbar binding it holds.
        setContainedBinding(toolbarLayout);
        setRootTag(root);
        invalidateAll();
    }

    public void setActivity(@Nullable LoginSmsActivity activity) {
        mActivity = activity;
        dirty = true;
        notifyPropertyChanged(BR.activity);
        requestRebind();
    }

    @Nullable
    public LoginSmsActivity getActivity() {
        return mActivity;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // A pending toolbar alone is enough to report true, even when this binding's own flag is
        // clear.
        return dirty || toolbarLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id but BR.activity is refused with false, so the caller can tell the variable does
        // not belong to this layout.
        if (variableId != BR.activity) return false;
        setActivity((LoginSmsActivity) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        if (dirty) {
            dirty = false;
            LoginSmsActivity activity = mActivity;
            // When no activity is set, null is passed in place of the activity::click listener.
            ViewKt.onSingleClick(tvSendSms, null, null, activity == null ? null : activity::click);
        }
        // Sits outside the dirty check, so the toolbar's bindings are executed on every pass.
        executeBindingsOn(toolbarLayout);
    }
}
