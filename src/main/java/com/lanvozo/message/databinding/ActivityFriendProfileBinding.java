/*
 * mapBindings fills a seventeen-slot array from activity_friend_profile. Slot 0 is the root, slots
 * 1 to 7 hold the tagged clickable rows and texts, and slot 8 holds the included common toolbar.
 * Slots 9 to 16 hold the header, texts, three switches and a divider found by id. The constructor
 * casts the slots into fields and attaches the toolbar binding. setActivity wires the seven
 * clickable views at once, so the only deferred work left is the toolbar's, and invalidateAll,
 * hasPendingBindings and executeBindings pass straight through to it.
 */
package com.lanvozo.message.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;
import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.message.BR;
import com.lanvozo.message.R;
import com.lanvozo.message.ui.FriendProfileActivity;

/** The binding for activity_friend_profile: variable activity, whose click(view) the tagged rows call. */
public class ActivityFriendProfileBinding extends ViewDataBinding {
    /**
     * 17 matches the slot count passed to mapBindings below.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(17);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The root, slot 0, includes layout_common_toolbar into slot 8.
        sIncludes.setIncludes(0, new String[]{"layout_common_toolbar"}, new int[]{8},
                new int[]{com.lanvozo.common.R.layout.layout_common_toolbar});
        int[] ids = {R.id.ivHeader, R.id.tvName, R.id.tvHomeTown, R.id.tvRemark, R.id.switchDisturb, R.id.switchTop,
                R.id.switchBlack, R.id.line1};
        // Each id goes to slot 9 + i, so switchBlack at index 6 lands in slot 15 and line1 in slot
        // 16.
        for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], 9 + i);
    }

    @NonNull public final LinearLayout clFriendDetails;
    @NonNull public final LinearLayout llRemark;
    @NonNull public final TextView tvInvisible, tvReport, tvCleanRecord, tvDelete, tvAdd;
    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final ImageView ivHeader;
    @NonNull public final TextView tvName, tvHomeTown, tvRemark;
    @NonNull public final CompoundButton switchDisturb, switchTop, switchBlack;
    @NonNull public final View line1;
    @Nullable private FriendProfileActivity mActivity;

    public ActivityFriendProfileBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityFriendProfileBinding(DataBindingComponent bindingComponent, View root, Object[] b) {
        super(bindingComponent, root, 1);
        clFriendDetails = (LinearLayout) b[1];
        llRemark = (LinearLayout) b[2];
        tvInvisible = (TextView) b[3];
        tvReport = (TextView) b[4];
        tvCleanRecord = (TextView) b[5];
        tvDelete = (TextView) b[6];
        tvAdd = (TextView) b[7];
        toolbarLayout = (LayoutCommonToolbarBinding) b[8];
        ivHeader = (ImageView) b[9];
        tvName = (TextView) b[10];
        tvHomeTown = (TextView) b[11];
        tvRemark = (TextView) b[12];
        switchDisturb = (CompoundButton) b[13];
        switchTop = (CompoundButton) b[14];
        switchBlack = (CompoundButton) b[15];
        line1 = (View) b[16];
        // Clears tags on slots 0 to 7; the instanceof check passes over any slot that is not a
        // View.
        for (int i = 0; i < 8; i++) if (b[i] instanceof View) ((View) b[i]).setTag(null);
        // Makes this binding the container of the toolbar binding it holds.
        setContainedBinding(toolbarLayout);
        setRootTag(root);
    }

    @Nullable
    public FriendProfileActivity getActivity() { return mActivity; }

    /** Each tagged row calls activity.click(view). */
    public void setActivity(@Nullable FriendProfileActivity activity) {
        mActivity = activity;
        View.OnClickListener l = activity == null ? null : activity::click;
        // The header, text and switch fields from slots 9 to 16 get no listener here.
        for (View v : new View[]{clFriendDetails, llRemark, tvInvisible, tvReport, tvCleanRecord, tvDelete, tvAdd}) {
            ViewKt.onSingleClick(v, null, null, l);
        }
    }

    /**
     * Only the toolbar has bindings to refresh, so both calls just forward to it.
     */
    @Override public void invalidateAll() { toolbarLayout.invalidateAll(); }
    @Override public boolean hasPendingBindings() { return toolbarLayout.hasPendingBindings(); }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Other ids return false and leave mActivity unchanged.
        if (variableId != BR.activity) return false;
        setActivity((FriendProfileActivity) variable);
        return true;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    /**
     * Runs any pending toolbar bindings as part of this binding's pass.
     */
    @Override protected void executeBindings() { executeBindingsOn(toolbarLayout); }
}
