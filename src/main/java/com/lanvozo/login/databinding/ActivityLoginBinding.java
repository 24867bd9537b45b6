/*
 * Declares the typed views and the activity variable of the activity_login binding.
 * ActivityLoginBindingImpl, which DataBinderMapperImpl registers, passes the views through the
 * constructor and implements setActivity.
 */
package com.lanvozo.login.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.databinding.LayoutCommonToolbarBinding;
import com.lanvozo.common.widget.EditTextField;
import com.lanvozo.common.widget.RatioImageView;
import com.lanvozo.login.ui.LoginActivity;
import com.makeramen.roundedimageview.RoundedImageView;

/** The binding for activity_login; the constructor order is the one ActivityLoginBindingImpl casts in. */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    @NonNull public final EditTextField etMobile;
    @NonNull public final FrameLayout flSendSms;
    @NonNull public final ImageView imgBg1;
    @NonNull public final RatioImageView imgBgRoot;
    @NonNull public final RoundedImageView imgLogoLogin;
    @NonNull public final ImageButton ivAgreement;
    @NonNull public final ImageView ivAgreement1;
    @NonNull public final ImageView ivClose;
    @NonNull public final ConstraintLayout layRoot;
    @NonNull public final LinearLayout llAgreement;
    /**
     * The included toolbar's own binding, not a View.
     */
    @NonNull public final LayoutCommonToolbarBinding toolbarLayout;
    @NonNull public final TextView tvAgreement;
    @NonNull public final TextView tvOtherWay;
    /**
     * Protected so the subclass's setActivity can store it; it is null until set.
     */
    @Bindable
    protected LoginActivity mActivity;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields this binding tracks. Each
     * view is assigned once here, and the final fields never change afterwards.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, EditTextField etMobile, FrameLayout flSendSms, ImageView imgBg1, RatioImageView imgBgRoot, RoundedImageView imgLogoLogin, ImageButton ivAgreement, ImageView ivAgreement1, ImageView ivClose, ConstraintLayout layRoot, LinearLayout llAgreement, LayoutCommonToolbarBinding toolbarLayout, TextView tvAgreement, TextView tvOtherWay) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etMobile = etMobile;
        this.flSendSms = flSendSms;
        this.imgBg1 = imgBg1;
        this.imgBgRoot = imgBgRoot;
        this.imgLogoLogin = imgLogoLogin;
        this.ivAgreement = ivAgreement;
        this.ivAgreement1 = ivAgreement1;
        this.ivClose = ivClose;
        this.layRoot = layRoot;
        this.llAgreement = llAgreement;
        this.toolbarLayout = toolbarLayout;
        this.tvAgreement = tvAgreement;
        this.tvOtherWay = tvOtherWay;
    }

    /**
     * Left to the subclass; BR.activity is the variable id it stands for.
     */
    public abstract void setActivity(@Nullable LoginActivity activity);

    @Nullable
    public LoginActivity getActivity() {
        // Returns the stored activity as is, which may be null.
        return mActivity;
    }
}
