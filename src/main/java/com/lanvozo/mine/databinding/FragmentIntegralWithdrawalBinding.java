/*
 * Gives the withdrawal page typed access to its rule text, amount grid and withdraw button.
 * mapBindings walks the root once, putting the root in slot 0 and each id in the static table into
 * its slot. The private constructor turns slots 1–3 into final fields, so each cast must match the
 * view type in the layout or construction fails with a ClassCastException.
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

import com.lanvozo.mine.R;

/** The binding for fragment_integral_withdrawal (abstract part and Impl in one). */
public class FragmentIntegralWithdrawalBinding extends PlainViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvRule, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.tvWithdraw, 3);
    }

    @NonNull public final TextView tvRule;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView tvWithdraw;

    public FragmentIntegralWithdrawalBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentIntegralWithdrawalBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvRule = (TextView) bindings[1];
        recyclerView = (RecyclerView) bindings[2];
        tvWithdraw = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view once the layout tag has been cleared above.
        setRootTag(root);
    }
}
