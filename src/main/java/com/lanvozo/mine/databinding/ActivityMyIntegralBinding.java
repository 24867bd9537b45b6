/*
 * Binds activity_my_integral the same way, using six slots. The root is in slot 0, the two text
 * views, the tab bar and the pager are in slots 1 to 4 by id, and the included common toolbar is
 * in slot 5. The private constructor casts each slot to its field and ties the toolbar in as a
 * contained binding.
 */
package com.lanvozo.mine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;

import com.lanvozo.mine.R;

/** The binding for activity_my_integral (abstract part and Impl in one). */
public class ActivityMyIntegralBinding extends PlainViewDataBinding {
    /**
     * Six slots, matching the count passed to mapBindings, so adding a view means raising both.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The toolbar is included under the root at slot 5, after the four id views.
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {5}, new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds.put(R.id.tvPoints, 1);
        sViewsWithIds.put(R.id.tvBills, 2);
        sViewsWithIds.put(R.id.tabLayout, 3);
        sViewsWithIds.put(R.id.viewPager2, 4);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TextView tvPoints;
    @NonNull public final TextView tvBills;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ViewPager2 viewPager2;

    public ActivityMyIntegralBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityMyIntegralBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Each cast index must agree with the slot assigned in the static block.
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[5];
        tvPoints = (TextView) bindings[1];
        tvBills = (TextView) bindings[2];
        tabLayout = (TabLayout) bindings[3];
        viewPager2 = (ViewPager2) bindings[4];
        ((View) bindings[0]).setTag(null);
        setContainedBinding(toolbarLayout);
        // Tags the root so that the view can be traced back to this binding.
        setRootTag(root);
    }
}
