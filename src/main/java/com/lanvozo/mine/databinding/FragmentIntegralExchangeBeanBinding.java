/*
 * Holds the exchange page's rule text, points input and exchange button, located once by
 * mapBindings through the id-to-slot table. The array has four slots: the root at 0 and the three
 * id-mapped views at 1–3. The private constructor casts each slot to its field, clears the root's
 * layout tag and stores this binding on the root.
 */
package com.lanvozo.mine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;

import com.lanvozo.mine.R;

/** The binding for fragment_integral_exchange_bean (abstract part and Impl in one). */
public class FragmentIntegralExchangeBeanBinding extends PlainViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvRule, 1);
        sViewsWithIds.put(R.id.etPoints, 2);
        sViewsWithIds.put(R.id.tvExchange, 3);
    }

    @NonNull public final TextView tvRule;
    @NonNull public final EditText etPoints;
    @NonNull public final TextView tvExchange;

    public FragmentIntegralExchangeBeanBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout includes nothing, so the include table is null, and the count 4 must stay one
        // above the highest slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentIntegralExchangeBeanBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        tvRule = (TextView) bindings[1];
        etPoints = (EditText) bindings[2];
        tvExchange = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }
}
