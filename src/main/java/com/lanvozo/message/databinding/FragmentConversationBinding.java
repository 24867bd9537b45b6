/*
 * Binds the conversation fragment's refresh container and list in one mapBindings pass. The static
 * table places the recycler view in slot 1. Slot 0 holds the view cast to SmartRefreshLayout,
 * whose tag is cleared before the root is tagged with this binding.
 */
package com.lanvozo.message.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.message.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** The binding for fragment_conversation (no variables). */
public class FragmentConversationBinding extends PlainViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.recyclerView, 1);
    }

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;

    public FragmentConversationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: slot 0 plus the table's single entry at slot 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private FragmentConversationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        smartRefreshLayout = (SmartRefreshLayout) bindings[0];
        recyclerView = (RecyclerView) bindings[1];
        smartRefreshLayout.setTag(null);
        setRootTag(root);
    }
}
