/*
 * Binds the video playback screen: an included title bar, the video surface container, the elapsed
 * and total time labels, and the seek bar. The public constructor maps the inflated tree into six
 * slots, and the private one casts them into fields. It then attaches the toolbar binding as a
 * child, so invalidateAll, pending checks and executeBindings reach it. The activity variable is
 * stored and announced through BR.activity, but no view here reads it, so this binding's own work
 * is only the toolbar's.
 */
package com.lanvozo.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.lanvozo.common.BR;
import com.lanvozo.common.R;
import com.lanvozo.common.ui.VideoPlayActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

/** The binding for activity_video_play (abstract part and Impl in one). */
public class ActivityVideoPlayBinding extends ViewDataBinding {
    /**
     * Six slots: 0 root, 1 the included toolbar binding, then slots 2 to 5 for the ids mapped
     * below.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sIncludes.setIncludes(0, new String[] {"layout_common_toolbar"}, new int[] {1}, new int[] {R.layout.layout_common_toolbar});
        sViewsWithIds.put(R.id.tXCloudVideoView, 2);
        sViewsWithIds.put(R.id.playTime, 3);
        sViewsWithIds.put(R.id.seekbar, 4);
        sViewsWithIds.put(R.id.playAllTime, 5);
    }

    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TXCloudVideoView tXCloudVideoView;
    @NonNull public final TextView playTime;
    @NonNull public final SeekBar seekbar;
    @NonNull public final TextView playAllTime;
    protected VideoPlayActivity mActivity;

    public ActivityVideoPlayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityVideoPlayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        toolbarLayout = (LayoutCommonToolbarBinding) bindings[1];
        tXCloudVideoView = (TXCloudVideoView) bindings[2];
        playTime = (TextView) bindings[3];
        seekbar = (SeekBar) bindings[4];
        playAllTime = (TextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        // Tying the toolbar binding to this one makes its rebinds run inside this binding's
        // executeBindings.
        setContainedBinding(toolbarLayout);
        setRootTag(root);
        // Schedules a first bind for this binding and the included toolbar.
        invalidateAll();
    }

    public void setActivity(@Nullable VideoPlayActivity activity) {
        mActivity = activity;
        notifyPropertyChanged(BR.activity);
    }

    @Nullable
    public VideoPlayActivity getActivity() {
        return mActivity;
    }

    @Override
    public void invalidateAll() {
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the toolbar can hold pending work, since this layout binds no expressions itself.
        return toolbarLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != BR.activity) return false;
        setActivity((VideoPlayActivity) variable);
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
