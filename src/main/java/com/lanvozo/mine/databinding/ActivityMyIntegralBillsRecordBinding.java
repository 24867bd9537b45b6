/*
 * Binds activity_my_integral_bills_record by hand. mapBindings fills a four-slot array from the
 * root view: slot 0 is the root, slots 1 and 2 are the tab bar and pager found by id, and slot 3
 * is the included toolbar binding. The constructor casts each slot into its field.
 */
package com.lanvozo.mine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;

import com.lanvozo.mine.R;

/** The binding for activity_my_integral_bills_record (abstract part and Impl in one). */
public class ActivityMyIntegralBillsRecordBinding extends PlainViewDataBinding {
    /**
     * The slot count of 4 must match the count passed to mapBindings below.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(4);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The include sits in the root (index 0), and its binding lands in slot 3.
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {3}, new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds.put(R.id.tabLayout, 1);
        sViewsWithIds.put(R.id.viewPager2, 2);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ViewPager2 viewPager2;

    public ActivityMyIntegralBillsRecordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityMyIntegralBillsRecordBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[3];
        tabLayout = (TabLayout) bindings[1];
        viewPager2 = (ViewPager2) bindings[2];
        ((View) bindings[0]).setTag(null);
        // Registers the toolbar as a child binding of this one.
        setContainedBinding(toolbarLayout);
        setRootTag(root);
    }
}
