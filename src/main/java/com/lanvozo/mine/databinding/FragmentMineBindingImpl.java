/*
 * Connects the views of the "mine" screen layout to a MineFragment, so that fifteen views share
 * one click listener that forwards each tap to the fragment's click method. The constructor maps
 * the inflated hierarchy into a 38-slot array, hands the views to the parent binding, clears their
 * tags and marks everything dirty. setFragment sets a dirty bit and asks for a rebind.
 * executeBindings later reads and clears the dirty bits under a lock, then reuses or creates the
 * listener holder and attaches it through ViewKt.onSingleClick. Dirty bit 0x1 tracks the fragment,
 * and bit 0x2 forces a full rebind.
 */
package com.lanvozo.mine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.mine.BR;
import com.lanvozo.mine.R;

public class FragmentMineBindingImpl extends FragmentMineBinding  {

    /**
     * No included layouts are mapped, so every slot in the bindings array comes from this layout's
     * own views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is the root and slots 1 to
        // 15 are the views that get click listeners. Slots 16 to 37 are views the binding only
        // exposes and never drives.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 16);
        sViewsWithIds.put(R.id.tvName, 17);
        sViewsWithIds.put(R.id.tvId, 18);
        sViewsWithIds.put(R.id.lay_user_infos, 19);
        sViewsWithIds.put(R.id.tvFollow2, 20);
        sViewsWithIds.put(R.id.tvFans2, 21);
        sViewsWithIds.put(R.id.tvLike2, 22);
        sViewsWithIds.put(R.id.tvCollect, 23);
        sViewsWithIds.put(R.id.img_jifen, 24);
        sViewsWithIds.put(R.id.tv_title_jifen, 25);
        sViewsWithIds.put(R.id.tv_value_jifen, 26);
        sViewsWithIds.put(R.id.img_props, 27);
        sViewsWithIds.put(R.id.tv_title_props, 28);
        sViewsWithIds.put(R.id.tv_value_props, 29);
        sViewsWithIds.put(R.id.img_money, 30);
        sViewsWithIds.put(R.id.tv_title_money, 31);
        sViewsWithIds.put(R.id.tv_value_money, 32);
        sViewsWithIds.put(R.id.ivVip, 33);
        sViewsWithIds.put(R.id.tvVip, 34);
        sViewsWithIds.put(R.id.tvVipState, 35);
        sViewsWithIds.put(R.id.tvOpenVip, 36);
        sViewsWithIds.put(R.id.recyclerView, 37);
    }
    /**
     * Kept here because the root scroll view is not one of the views passed to the parent
     * constructor.
     */
    @NonNull
    private final androidx.core.widget.NestedScrollView nestedScrollView;
    /**
     * Listener holder created on the first bind that has a non-null fragment and reused after
     * that, so later rebinds do not allocate a new one.
     */
    @Nullable
    private OnClickListenerImpl mFragmentClickListener;

    public FragmentMineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 38 is the slot count for indices 0 to 37: one root, 15 clickable views and 22 id-only
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private FragmentMineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing observable is tracked, which is also why
        // onFieldChange always returns false. Each cast must match the view's type in the layout,
        // or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[3]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[2]
            , (android.widget.ImageView) bindings[33]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[37]
            , (androidx.appcompat.widget.Toolbar) bindings[16]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            );
        // Clears the layout's tag on each view that the binding drives, which leaves View tags
        // free for app code.
        this.ClVip.setTag(null);
        this.clHead.setTag(null);
        this.ivEdit.setTag(null);
        this.ivHeader.setTag(null);
        this.layJifenMine.setTag(null);
        this.layMoneyMine.setTag(null);
        this.layPropsMine.setTag(null);
        this.llCollect.setTag(null);
        this.llFans.setTag(null);
        this.llFollow.setTag(null);
        this.llLike.setTag(null);
        this.nestedScrollView = (androidx.core.widget.NestedScrollView) bindings[0];
        this.nestedScrollView.setTag(null);
        this.tvFans.setTag(null);
        this.tvFollow.setTag(null);
        this.tvLike.setTag(null);
        this.tvSignature.setTag(null);
        // Stores this binding on the root view so that it can be found again from the view.
        setRootTag(root);
        // Schedules a first bind even before any fragment is set. In that pass the listener is
        // null, so the views start with no fragment handler.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough here: executeBindings tests the mask 0x3, so bit 0x2
                // alone runs the whole listener block.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending means any dirty bit is set. This binding has no child bindings to check as well.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the fragment variable is accepted. Any other id returns false so the caller knows
        // it was not handled.
        if (BR.fragment == variableId) {
            setFragment((com.lanvozo.mine.ui.MineFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.lanvozo.mine.ui.MineFragment fragment) {
        this.mFragment = fragment;
        // The dirty bit is set under the same lock that executeBindings uses to read and clear it,
        // so the change cannot be lost in the middle of a bind.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies callbacks registered on this binding that the fragment changed, then schedules
        // the rebind that applies it.
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setFragment that arrives during a bind
            // sets the bit again and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lanvozo.mine.ui.MineFragment fragment = mFragment;
        OnClickListenerImpl fragmentClickListener = null;
        if ((dirtyFlags & 0x3L) != 0) {
        // With a null fragment the listener stays null. For example, setFragment(null) sets bit
        // 0x1, the mask test passes, and onSingleClick receives null for all fifteen views.
        if (fragment != null) {
            // setValue returns the holder itself for a non-null fragment. Because the holder is
            // shared, every view forwards to the newest fragment after this bind.
            fragmentClickListener = (((mFragmentClickListener == null) ? (mFragmentClickListener = new OnClickListenerImpl()) : mFragmentClickListener).setValue(fragment));
        }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All fifteen views share one listener, so MineFragment.click must tell them apart by
            // the view it receives.
            ViewKt.onSingleClick(this.ClVip, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.clHead, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.ivEdit, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.ivHeader, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.layJifenMine, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.layMoneyMine, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.layPropsMine, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.llCollect, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.llFans, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.llFollow, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.llLike, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.tvFans, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.tvFollow, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.tvLike, null, null, fragmentClickListener);
            ViewKt.onSingleClick(this.tvSignature, null, null, fragmentClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Fragment that taps are forwarded to. Each bind with a non-null fragment overwrites it.
         */
        private com.lanvozo.mine.ui.MineFragment value;
        public OnClickListenerImpl setValue(com.lanvozo.mine.ui.MineFragment value) {
            this.value = value;
            // Returning null for a null value lets the caller use the result directly as "no
            // listener".
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // value is non-null here whenever the holder was attached by executeBindings, since
            // that method only calls setValue with a non-null fragment.
            this.value.click(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/
}
