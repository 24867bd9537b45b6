/*
 * Binds the city picker screen's views: an included title bar and two lists, one for provinces and
 * one for cities. The public constructor maps the inflated tree into slots, and the private one
 * casts each slot to its field. The included toolbar's binding is attached as a child, so
 * invalidation and execution pass down to it. The activity variable is only stored and announced;
 * no view of this layout reads it.
 */
package com.lanvozo.common.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.common.BR;
import com.lanvozo.common.R;
import com.lanvozo.common.ui.SelectCityActivity;

/** The binding for activity_select_city (abstract part and Impl in one). */
public class ActivitySelectCityBinding extends ViewDataBinding {
    /**
     * Slot 0 (the root) includes layout_common_toolbar, whose binding lands in slot 1 of the four.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(4);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {1}, new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds.put(R.id.recyclerViewProvince, 2);
        sViewsWithIds.put(R.id.recyclerViewCity, 3);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final RecyclerView recyclerViewProvince;
    @NonNull public final RecyclerView recyclerViewCity;
    protected SelectCityActivity mActivity;

    public ActivitySelectCityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 root, 1 toolbar binding, 2 province list, 3 city list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivitySelectCityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[1];
        recyclerViewProvince = (RecyclerView) bindings[2];
        recyclerViewCity = (RecyclerView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setContainedBinding(toolbarLayout);
        setRootTag(root);
        invalidateAll();
    }

    public void setActivity(@Nullable SelectCityActivity activity) {
        mActivity = activity;
        notifyPropertyChanged(BR.activity);
    }

    @Nullable
    public SelectCityActivity getActivity() {
        return mActivity;
    }

    @Override
    public void invalidateAll() {
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return toolbarLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id is refused, so the caller can tell it was not consumed.
        if (variableId != BR.activity) return false;
        setActivity((SelectCityActivity) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        executeBindingsOn(toolbarLayout);
    }
}
