/*
 * Binds the login screen's view tree to a LoginActivity. The constructor maps the inflated views
 * into a 13-slot array, passes the slots to the base class, and then invalidates everything so
 * that a first bind runs. setActivity sets a dirty bit and requests a rebind. executeBindings
 * later reads and clears the bits under the instance lock. When the activity bit or the initial
 * bit is set, it wires one shared click listener to five views through onSingleClick. The included
 * toolbar binding is invalidated, given the lifecycle owner and executed alongside this one, and
 * its changes set a separate dirty bit.
 */
package com.lanvozo.login.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvozo.common.R;
import com.lanvozo.login.BR;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    /**
     * Describes the one include: from the root at slot 0, the toolbar layout's binding is placed
     * in slot 6 of the bindings array.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by id rather than by tag, placed into slots 7 through 12.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Cached listener, created the first time an activity is non-null and reused on later binds;
     * only its target activity is replaced.
     */
    private OnClickListenerImpl mActivityClickListener;

    static {
        // The size 13 matches the count passed to mapBindings: the highest slot used is 12.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"layout_common_toolbar"},
            new int[] {6},
            new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lanvozo.login.R.id.img_bg_Root, 7);
        sViewsWithIds.put(com.lanvozo.login.R.id.img_bg1, 8);
        sViewsWithIds.put(com.lanvozo.login.R.id.img_logo_login, 9);
        sViewsWithIds.put(com.lanvozo.login.R.id.etMobile, 10);
        sViewsWithIds.put(com.lanvozo.login.R.id.llAgreement, 11);
        sViewsWithIds.put(com.lanvozo.login.R.id.tvAgreement, 12);
    }

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 13-element array. Slots 0 to 5 are not listed in
        // sIncludes or sViewsWithIds, so they are located through view tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; the toolbar binding is that field, handled
        // as local field id 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (com.lanvozo.common.widget.EditTextField) bindings[10]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (com.lanvozo.common.widget.RatioImageView) bindings[7]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[9]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[11]
            , (com.lanvozo.common.databinding.LayoutCommonToolbarBinding) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags used to locate these views during mapping; the root view gets its own
        // tag from setRootTag instead.
        this.flSendSms.setTag(null);
        this.ivAgreement.setTag(null);
        this.ivAgreement1.setTag(null);
        this.ivClose.setTag(null);
        this.layRoot.setTag(null);
        // Registers the toolbar as a child binding so its changes arrive through onFieldChange.
        setContainedBinding(this.toolbarLayout);
        this.tvOtherWay.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the listeners are wired even before any activity is set.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so only the initial bit 0x4 remains. It is in the 0x6 mask, which
     * forces executeBindings to re-wire every click listener.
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
     * Reports work if any local bit is set or if the included toolbar has its own pending
     * bindings.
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
     * Only BR.activity is accepted; any other id returns false to tell the caller the variable was
     * not applied.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.lanvozo.login.ui.LoginActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before bit 0x2 is set, so the next executeBindings sees the new
     * activity. Property observers are then notified and a rebind is scheduled.
     */
    public void setActivity(@Nullable com.lanvozo.login.ui.LoginActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    /**
     * Forwards the owner to the toolbar binding so the child observes the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Returns true only when a rebind is needed. Local field id 0 is the toolbar, and any other id
     * returns false.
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
     * Only a whole-object change (BR._all) sets bit 0x1. Because 0x1 is outside the 0x6 mask, such
     * a change rebinds the toolbar but leaves the click listeners alone.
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
     * Flags are copied and zeroed in one locked step, so changes made during binding start a fresh
     * pass. Example: a fresh bind followed by setActivity gives 0x4 | 0x2 = 0x6, and 0x6 & 0x6 is
     * non-zero, so all five views are wired. A toolbar-only change gives 0x1 & 0x6 = 0, and only
     * the toolbar runs.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lanvozo.login.ui.LoginActivity activity = mActivity;
        OnClickListenerImpl activityClickListener = null;

        if ((dirtyFlags & 0x6L) != 0) {
            // With no activity the listener stays null, and the five views receive null.
            if (activity != null) {
                // read activity::click
                activityClickListener = ((mActivityClickListener == null) ? (mActivityClickListener = new OnClickListenerImpl()) : mActivityClickListener).setValue(activity);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.flSendSms, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.ivAgreement, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.ivAgreement1, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.ivClose, null, null, activityClickListener);
            com.lanvozo.common.utils.singleclick.ViewKt.onSingleClick(this.tvOtherWay, null, null, activityClickListener);
        }
        // Runs the toolbar's pending bindings after this binding's own.
        executeBindingsOn(toolbarLayout);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Activity that receives every click; replaced on each bind by setValue.
         */
        private com.lanvozo.login.ui.LoginActivity value;
        /**
         * Returning null for a null activity lets the caller pass a null listener instead of one
         * with no target.
         */
        public OnClickListenerImpl setValue(com.lanvozo.login.ui.LoginActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Passes the clicked view along, so the activity's single click method serves all five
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
