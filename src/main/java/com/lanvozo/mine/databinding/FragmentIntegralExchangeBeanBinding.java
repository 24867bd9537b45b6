package com.lanvozo.mine.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.mine.R;

/** The binding for fragment_integral_exchange_bean (abstract part and Impl in one). */
public class FragmentIntegralExchangeBeanBinding extends ViewDataBinding {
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
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentIntegralExchangeBeanBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        tvRule = (TextView) bindings[1];
        etPoints = (EditText) bindings[2];
        tvExchange = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
