/*
 * Binds the login-home view tree to a LoginHomeActivity. Construction maps the views into 13
 * slots, hands them to the base class and invalidates everything, so the first frame binds.
 * setActivity records a dirty bit and schedules a rebind. executeBindings atomically takes the
 * pending bits and, when the activity bit or the initial bit is present, attaches one shared click
 * listener to five views using onSingleClick. The toolbar child binding follows this binding
 * through invalidation, the lifecycle owner and execution, and it reports its own changes through
 * a separate bit.
 */
package com.lanvozo.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvozo.common.R;
import com.lanvozo.login.BR;

public class ActivityLoginHomeBindingImpl extends ActivityLoginHomeBinding  {

    /**
     * The toolbar include sits under root slot 0 and its binding goes into slot 6.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Id-located views fill slots 7 to 12; llOtherWay takes slot 10.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Listener reused across binds once an activity has been seen; setValue retargets it.
     */
    private OnClickListenerImpl mActivityClickListener;

    static {
        // 13 slots: the largest index is 12, and the same count goes to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"layout_common_toolbar"},
            new int[] {6},
            new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lanvozo.login.R.id.img_bg_Root, 7);
        sViewsWithIds.put(com.lanvozo.login.R.id.img_bg1, 8);
        sViewsWithIds.put(com.lanvozo.login.R.id.img_logo_login, 9);
        sViewsWithIds.put(com.lanvozo.login.R.id.llOtherWay, 10);
        sViewsWithIds.put(com.lanvozo.login.R.id.llAgreement, 11);
        sViewsWithIds.put(com.lanvozo.login.R.id.tvAgreement, 12);
    }

    public ActivityLoginHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots 0 to 5 are not named in either table, so mapBindings finds them by their view
        // tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityLoginHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: the toolbar binding, handled as field id 0.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (com.lanvozo.common.widget.RatioImageView) bindings[7]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[9]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (com.lanvozo.common.databinding.LayoutCommonToolbarBinding) bindings[6]
            , (android.widget.TextView) bindings[12]
            );
        // Removes the tags mapBindings relied on; the root is retagged separately by setRootTag.
        this.flOneClick.setTag(null);
        this.flPhoneLogin.setTag(null);
        this.ivAgreement.setTag(null);
        this.ivAgreement1.setTag(null);
        this.ivWechat.setTag(null);
        this.layRoot.setTag(null);
        // Makes the toolbar a contained binding, so its property changes reach onFieldChange.
        setContainedBinding(this.toolbarLayout);
        setRootTag(root);
        // Forces an initial pass, so the views are wired even if setActivity is never called.
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x4 alone. Since 0x4 falls within the 0x6 mask, the next pass
     * re-wires every click view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    /**
     * True if any local bit is set or if the toolbar child still has bindings pending.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Recognises only BR.activity; a false result tells the caller the id belongs to none of this
     * binding's variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.lanvozo.login.ui.LoginHomeActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Assigning the field before setting bit 0x2 ensures the next pass reads this activity.
     * Observers of the activity property are then told and a rebind is queued.
     */
    public void setActivity(@Nullable com.lanvozo.login.ui.LoginHomeActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    /**
     * Keeps the toolbar on the same lifecycle owner as this binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Any local field id other than 0 yields false, so no rebind is triggered.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarLayout((com.lanvozo.common.databinding.LayoutCommonToolbarBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to BR._all by setting bit 0x1. That bit lies outside mask 0x6, so the listeners
     * are not rebuilt for it.
     */
    private boolean onChangeToolbarLayout(com.lanvozo.common.databinding.LayoutCommonToolbarBinding ToolbarLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Flags are read and reset inside one lock, so anything set during the pass triggers another.
     * Example: the initial bit 0x4 alone gives 0x4 & 0x6 = 0x4, which is non-zero, so the five
     * views are wired even if the activity is null. Bit 0x1 alone masks to 0, and only
     * executeBindingsOn(toolbarLayout) does work.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lanvozo.login.ui.LoginHomeActivity activity = mActivity;
        OnClickListenerImpl activityClickListener = null;

        if ((dirtyFlags & 0x6L) != 0) {
            // A null activity leaves the listener null, and null is what the views are given.
            if (activity != null) {
                // read activity::click
                activityClickListener = ((mActivityClickListener == null) ? (mActivityClickListener = new OnClickListenerImpl()) : mActivityClickListener).setValue(activity);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.flOneClick, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.flPhoneLogin, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.ivAgreement, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.ivAgreement1, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.ivWechat, null, null, activityClickListener);
        }
        // The toolbar child executes after this binding's own views.
        executeBindingsOn(toolbarLayout);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Target of all five views' clicks; swapped on each pass.
         */
        private com.lanvozo.login.ui.LoginHomeActivity value;
        /**
         * Returns this listener only for a non-null activity, otherwise null, which lets the
         * caller use the result directly.
         */
        public OnClickListenerImpl setValue(com.lanvozo.login.ui.LoginHomeActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Passes the clicked view to the activity's click method, which is shared by all five
            // views.
            this.value.click(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbarLayout
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
}
