/*
 * Holds typed references to a layout's RecyclerView and SmartRefreshLayout, and offers static
 * factories that inflate that layout or bind an already inflated view. Each shorter overload fills
 * in the default DataBindingUtil component and delegates to a fuller one. The fuller ones inflate
 * R.layout.fragment_my_integral_income or bind the given view against that layout id.
 */
package com.lanvozo.mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvozo.mine.R;

public abstract class FragmentMyIntegralIncomeBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final com.scwang.smart.refresh.layout.SmartRefreshLayout smartRefreshLayout;
    /**
     * Subclasses pass in the views taken from their mapped slots. Both are stored as final, so
     * they stay fixed for the life of the binding.
     */
    protected FragmentMyIntegralIncomeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , com.scwang.smart.refresh.layout.SmartRefreshLayout smartRefreshLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.smartRefreshLayout = smartRefreshLayout;
    }
    @NonNull
    public static FragmentMyIntegralIncomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so the four-argument deprecated overload is only needed to
        // pass a custom one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMyIntegralIncomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentMyIntegralIncomeBinding>inflateInternal(inflater, R.layout.fragment_my_integral_income, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentMyIntegralIncomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must attach the returned
        // root itself.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMyIntegralIncomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentMyIntegralIncomeBinding>inflateInternal(inflater, R.layout.fragment_my_integral_income, null, false, component);
    }
    public static FragmentMyIntegralIncomeBinding bind(@NonNull View view) {
        // Binds a view inflated elsewhere, using the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentMyIntegralIncomeBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the layout id selecting this class's concrete subclass.
        return (FragmentMyIntegralIncomeBinding)bind(component, view, R.layout.fragment_my_integral_income);
    }
}
