/*
 * Holds the typed view references and factory methods for the activity_login_home layout. The
 * constructor receives views that were already located, plus the toolbar child binding, and stores
 * them in final fields. The static inflate and bind methods build an instance for that layout
 * through ViewDataBinding and cast it to this type. A subclass supplies setActivity, which stores
 * the LoginHomeActivity that getActivity returns.
 */
package com.lanvozo.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;
import com.lanvozo.common.widget.RatioImageView;
import com.lanvozo.login.R;
import com.lanvozo.login.ui.LoginHomeActivity;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Abstract because setActivity and the binding logic come from a subclass; each factory method
 * returns that concrete instance under this type.
 */
public abstract class ActivityLoginHomeBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout flOneClick;
    @NonNull
    public final FrameLayout flPhoneLogin;
    @NonNull
    public final ImageView imgBg1;
    @NonNull
    public final RatioImageView imgBgRoot;
    @NonNull
    public final RoundedImageView imgLogoLogin;
    @NonNull
    public final ImageButton ivAgreement;
    @NonNull
    public final ImageView ivAgreement1;
    @NonNull
    public final ImageView ivWechat;
    @NonNull
    public final ConstraintLayout layRoot;
    @NonNull
    public final LinearLayout llAgreement;
    @NonNull
    public final LinearLayout llOtherWay;
    @Bindable
    protected LoginHomeActivity mActivity;
    /**
     * A child binding object rather than a View; it owns the included toolbar layout.
     */
    @NonNull
    public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull
    public final TextView tvAgreement;

    /**
     * _localFieldCount is the number of observed fields the subclass tracks. The view arguments
     * arrive in the order in which the subclass casts them out of its mapped array.
     */
    protected ActivityLoginHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout flOneClick, FrameLayout flPhoneLogin, ImageView imgBg1, RatioImageView imgBgRoot, RoundedImageView imgLogoLogin, ImageButton ivAgreement, ImageView ivAgreement1, ImageView ivWechat, ConstraintLayout layRoot, LinearLayout llAgreement, LinearLayout llOtherWay, LayoutCommonToolbarBinding toolbarLayout, TextView tvAgreement) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flOneClick = flOneClick;
        this.flPhoneLogin = flPhoneLogin;
        this.imgBg1 = imgBg1;
        this.imgBgRoot = imgBgRoot;
        this.imgLogoLogin = imgLogoLogin;
        this.ivAgreement = ivAgreement;
        this.ivAgreement1 = ivAgreement1;
        this.ivWechat = ivWechat;
        this.layRoot = layRoot;
        this.llAgreement = llAgreement;
        this.llOtherWay = llOtherWay;
        this.toolbarLayout = toolbarLayout;
        this.tvAgreement = tvAgreement;
    }

    /**
     * Implementations store the activity, mark it dirty and request a rebind.
     */
    public abstract void setActivity(@Nullable LoginHomeActivity activity);

    @Nullable
    public LoginHomeActivity getActivity() {
        // Null until setActivity is called.
        return mActivity;
    }

    /**
     * Uses the default binding component; when attachToRoot is true the inflated view is added to
     * root.
     */
    @NonNull
    public static ActivityLoginHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes activity_login_home is registered with a binding of this type.
        return (ActivityLoginHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login_home, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLoginHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityLoginHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the view is not attached to any container.
        return (ActivityLoginHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_login_home, null, false, component);
    }

    /**
     * The view must be the root of a hierarchy inflated from activity_login_home.
     */
    public static ActivityLoginHomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLoginHomeBinding bind(@NonNull View view, @Nullable Object component) {
        // Calls the base class's bind with the component, the view and this layout id, then casts
        // the result to this type.
        return (ActivityLoginHomeBinding) bind(component, view, R.layout.activity_login_home);
    }
}
