/*
 * Binding for a layout with no views of its own to bind. mapBindings gets a single slot, for the
 * root, and the root's tag is cleared before setRootTag records it.
 */
package com.lanvozo.dynamic.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainBinding;

/** The binding for activity_tcvideo_record: no bound views. */
public class ActivityTcvideoRecordBinding extends PlainBinding {
    public ActivityTcvideoRecordBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        mapBindings(component, root, 1, null, null);
        root.setTag(null);
        setRootTag(root);
    }
}
