/*
 * Binds activity_login_perfect_data to a PerfectDataActivity. mapBindings fills a 16-slot array
 * from layout tags, the id table and the included toolbar, and the constructor casts the slots
 * into the parent's fields. Setting the activity marks the binding dirty and requests a rebind.
 * executeBindings then routes four views' clicks to the activity and always runs the toolbar's
 * bindings.
 */
package com.lanvozo.login.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.login.BR;
import com.lanvozo.login.R;
import com.lanvozo.login.ui.PerfectDataActivity;

/** Slots 1-4 are the clickable views (clBoy, clGirl, tvAge, tvComplete), 5 the toolbar, 6-15 the other views. */
public class ActivityLoginPerfectDataBindingImpl extends ActivityLoginPerfectDataBinding {
    /**
     * Sixteen slots: the root, four tagged views, the toolbar include and ten id-mapped views.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(16);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The root (slot 0) includes layout_common_toolbar, whose binding lands in slot 5.
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {5},
            new int[] {com.lanvozo.common.R.layout.layout_common_toolbar});
        int[] ids = {R.id.etCode, R.id.etName, R.id.ivAnim, R.id.ivBoy, R.id.ivBoySelect, R.id.ivGirl,
            R.id.ivGirlSelect, R.id.svgaRefresh, R.id.tvBoy, R.id.tvGirl};
        // Ids take slots 6 to 15 in array order; for example, ivAnim at index 2 takes slot 8, cast
        // to LottieAnimationView below.
        for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], 6 + i);
    }

    /**
     * This initializer runs only after super returns, so the parent constructor never sees the
     * field.
     */
    private boolean dirty = true;

    public ActivityLoginPerfectDataBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityLoginPerfectDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.lanvozo.common.widget.EditTextField) bindings[6]
            , (com.lanvozo.common.widget.EditTextField) bindings[7]
            , (com.airbnb.lottie.LottieAnimationView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[13]
            , (com.lanvozo.common.databinding.LayoutCommonToolbarBinding) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]);
        ((View) bindings[0]).setTag(null);
        clBoy.setTag(null);
        clGirl.setTag(null);
        tvAge.setTag(null);
        tvComplete.setTag(null);
        // Registers the toolbar binding as a child of this one.
        setContainedBinding(toolbarLayout);
        setRootTag(root);
        // Also invalidates the toolbar, so both bind on the first pass.
        invalidateAll();
    }

    @Override
    public void setActivity(@Nullable PerfectDataActivity activity) {
        mActivity = activity;
        dirty = true;
        notifyPropertyChanged(BR.activity);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty || toolbarLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id is refused with false.
        if (variableId != BR.activity) return false;
        setActivity((PerfectDataActivity) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field changes arrive.
        return false;
    }

    @Override
    protected void executeBindings() {
        if (dirty) {
            dirty = false;
            PerfectDataActivity activity = mActivity;
            // A null activity passes a null listener to all four views.
            View.OnClickListener click = activity == null ? null : activity::click;
            for (View v : new View[] {clBoy, clGirl, tvAge, tvComplete}) ViewKt.onSingleClick(v, null, null, click);
        }
        // Runs outside the dirty check, so the toolbar binds even when this binding has nothing
        // pending.
        executeBindingsOn(toolbarLayout);
    }
}
