/*
 * Binds fragment_preferential_zone: a refresh layout at its root wrapping a list. mapBindings
 * fills a two-slot array from the root tag and the id table, and the private constructor casts
 * each slot into its field.
 */
package com.lanvozo.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lanvozo.common.base.PlainBinding;
import com.lanvozo.home.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** The binding for fragment_preferential_zone: a refreshable list. */
public class FragmentPreferentialZoneBinding extends PlainBinding {
    /**
     * Only recyclerView is looked up by id, into slot 1; slot 0 is the root refresh layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.recyclerView, 1);
    }

    @NonNull public final SmartRefreshLayout smartRefreshLayout;
    @NonNull public final RecyclerView recyclerView;

    public FragmentPreferentialZoneBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 2, null, sViewsWithIds));
    }

    private FragmentPreferentialZoneBinding(DataBindingComponent component, View root, Object[] b) {
        super(component, root);
        smartRefreshLayout = (SmartRefreshLayout) b[0];
        recyclerView = (RecyclerView) b[1];
        // Removes the binding tag from the root once it is mapped, before setRootTag attaches this
        // binding to it.
        smartRefreshLayout.setTag(null);
        setRootTag(root);
    }
}
