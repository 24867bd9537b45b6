/*
 * Binds the sweet card refusal dialog's two views through one mapBindings pass over the root,
 * using a static id-to-slot table. The private constructor reads the resulting array and tags the
 * root with this binding.
 */
package com.lanvozo.message.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;

import com.lanvozo.message.R;

/** The binding for dialog_sweet_card_refuse (no variables). */
public class DialogSweetCardRefuseBinding extends PlainViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvRefuse, 1);
        sViewsWithIds.put(R.id.tvCall, 2);
    }

    @NonNull public final View tvRefuse, tvCall;

    public DialogSweetCardRefuseBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 for the tagged view cleared below, 1 for tvRefuse and 2 for tvCall,
        // matching the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private DialogSweetCardRefuseBinding(DataBindingComponent bindingComponent, View root, Object[] b) {
        super(bindingComponent, root);
        tvRefuse = (View) b[1];
        tvCall = (View) b[2];
        ((View) b[0]).setTag(null);
        setRootTag(root);
    }
}
