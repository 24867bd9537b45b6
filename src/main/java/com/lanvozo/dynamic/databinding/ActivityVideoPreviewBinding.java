/*
 * Data binding for the video preview layout, with one included toolbar and one video view.
 * mapBindings fills a three-slot array: the root at 0, the included toolbar binding at 1 and the
 * TXCloudVideoView at 2, and the private constructor casts these into fields. Rebinding and
 * pending checks are passed on to the toolbar binding, because this binding has no observable
 * fields of its own. setVariable accepts only the activity id.
 */
package com.lanvozo.dynamic.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;
import com.lanvozo.dynamic.BR;
import com.lanvozo.dynamic.R;
import com.lanvozo.dynamic.ui.publish.VideoPreviewActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

/** The binding for activity_video_preview (abstract part and Impl in one). */
public class ActivityVideoPreviewBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = new IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The include sits inside the view in slot 0 (the root), takes slot 1 and is built from
        // layout_common_toolbar.
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {1}, new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds.put(R.id.tXCloudVideoView, 2);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TXCloudVideoView tXCloudVideoView;
    protected VideoPreviewActivity mActivity;

    public ActivityVideoPreviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityVideoPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[1];
        tXCloudVideoView = (TXCloudVideoView) bindings[2];
        ((View) bindings[0]).setTag(null);
        // Makes the toolbar binding a child of this one.
        setContainedBinding(toolbarLayout);
        setRootTag(root);
        invalidateAll();
    }

    public void setActivity(@Nullable VideoPreviewActivity activity) {
        mActivity = activity;
        notifyPropertyChanged(BR.activity);
    }

    @Nullable
    public VideoPreviewActivity getActivity() {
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
        // Any other variable id returns false, so the caller knows the value was not taken; a
        // value of the wrong type for activity throws ClassCastException.
        if (variableId != BR.activity) return false;
        setActivity((VideoPreviewActivity) variable);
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
