/*
 * Holds the typed view fields and factory methods for the activity_login_perfect_data layout. The
 * constructor stores views that were already located, among them two EditTextFields, a
 * LottieAnimationView, an SVGAImageView and the toolbar child binding, as final fields. The static
 * inflate and bind methods create or attach an instance for that layout through ViewDataBinding
 * and cast it to this type. A subclass implements setActivity to store the PerfectDataActivity
 * that getActivity returns.
 */
package com.lanvozo.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;
import com.lanvozo.common.widget.EditTextField;
import com.lanvozo.login.R;
import com.lanvozo.login.ui.PerfectDataActivity;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Abstract because a subclass supplies setActivity and the binding logic; the factories return
 * that instance as this type.
 */
public abstract class ActivityLoginPerfectDataBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout clBoy;
    @NonNull
    public final ConstraintLayout clGirl;
    @NonNull
    public final EditTextField etCode;
    @NonNull
    public final EditTextField etName;
    @NonNull
    public final LottieAnimationView ivAnim;
    @NonNull
    public final ImageView ivBoy;
    @NonNull
    public final ImageView ivBoySelect;
    @NonNull
    public final ImageView ivGirl;
    @NonNull
    public final ImageView ivGirlSelect;
    @NonNull
    public final SVGAImageView svgaRefresh;
    /**
     * A child binding for the included toolbar layout, not a View.
     */
    @NonNull
    public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull
    public final TextView tvAge;
    @NonNull
    public final TextView tvBoy;
    @NonNull
    public final TextView tvComplete;
    @NonNull
    public final TextView tvGirl;
    @Bindable
    protected PerfectDataActivity mActivity;

    /**
     * _localFieldCount tells the base class how many observed fields the subclass tracks; the view
     * arguments follow the order in which the subclass casts them from its mapped slots.
     */
    protected ActivityLoginPerfectDataBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clBoy, ConstraintLayout clGirl, EditTextField etCode, EditTextField etName, LottieAnimationView ivAnim, ImageView ivBoy, ImageView ivBoySelect, ImageView ivGirl, ImageView ivGirlSelect, SVGAImageView svgaRefresh, LayoutCommonToolbarBinding toolbarLayout, TextView tvAge, TextView tvBoy, TextView tvComplete, TextView tvGirl) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clBoy = clBoy;
        this.clGirl = clGirl;
        this.etCode = etCode;
        this.etName = etName;
        this.ivAnim = ivAnim;
        this.ivBoy = ivBoy;
        this.ivBoySelect = ivBoySelect;
        this.ivGirl = ivGirl;
        this.ivGirlSelect = ivGirlSelect;
        this.svgaRefresh = svgaRefresh;
        this.toolbarLayout = toolbarLayout;
        this.tvAge = tvAge;
        this.tvBoy = tvBoy;
        this.tvComplete = tvComplete;
        this.tvGirl = tvGirl;
    }

    /**
     * Implementations assign mActivity, mark it dirty and queue a rebind.
     */
    public abstract void setActivity(@Nullable PerfectDataActivity activity);

    @Nullable
    public PerfectDataActivity getActivity() {
        // Returns null until setActivity has run.
        return mActivity;
    }

    /**
     * Uses the default component; attachToRoot decides whether the new view is added to root.
     */
    @NonNull
    public static ActivityLoginPerfectDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginPerfectDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast relies on activity_login_perfect_data being registered with a binding of this
        // type.
        return (ActivityLoginPerfectDataBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login_perfect_data, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginPerfectDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginPerfectDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and no attachment, so the view is returned detached.
        return (ActivityLoginPerfectDataBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login_perfect_data, null, false, component);
    }

    /**
     * The view must be the root of a hierarchy inflated from activity_login_perfect_data.
     */
    public static ActivityLoginPerfectDataBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginPerfectDataBinding bind(@NonNull View view, @Nullable Object component) {
        // Calls the base class's bind with the component, the view and this layout id, then casts
        // the result.
        return (ActivityLoginPerfectDataBinding) bind(component, view, R.layout.activity_login_perfect_data);
    }
}
