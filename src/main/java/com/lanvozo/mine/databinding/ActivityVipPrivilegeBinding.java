/*
 * Holds typed references to the views of the VIP privilege layout, found once when the binding is
 * built. The public constructor runs mapBindings over the root, which fills a six-slot array from
 * the static include table and the id table. The private constructor then casts each slot into a
 * final field, registers the toolbar's nested binding and stores this binding on the root so it
 * can be found from there later.
 */
package com.lanvozo.mine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;

import com.lanvozo.mine.R;

/** The binding for activity_vip_privilege (abstract part and Impl in one). */
public class ActivityVipPrivilegeBinding extends PlainViewDataBinding {
    private static final IncludedLayouts sIncludes = new IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The toolbar included inside the root (slot 0) is bound as its own binding into slot 5,
        // so the array needs 6 slots, one above the highest index used.
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {5}, new int[] {R.layout.layout_common_toolbar});
        // Ids map to slots 1–4, and the casts in the private constructor must read these same
        // slots, each cast to the view type the layout declares, or construction fails with a
        // ClassCastException.
        sViewsWithIds.put(R.id.tvVipState, 1);
        sViewsWithIds.put(R.id.rvSetMeal, 2);
        sViewsWithIds.put(R.id.rvPrivilege, 3);
        sViewsWithIds.put(R.id.tvPay, 4);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TextView tvVipState;
    @NonNull public final RecyclerView rvSetMeal;
    @NonNull public final RecyclerView rvPrivilege;
    @NonNull public final TextView tvPay;

    public ActivityVipPrivilegeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityVipPrivilegeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[5];
        tvVipState = (TextView) bindings[1];
        rvSetMeal = (RecyclerView) bindings[2];
        rvPrivilege = (RecyclerView) bindings[3];
        tvPay = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        setContainedBinding(toolbarLayout);
        setRootTag(root);
    }
}
