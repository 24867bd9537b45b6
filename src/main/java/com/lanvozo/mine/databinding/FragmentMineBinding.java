/*
 * Declares typed fields for the mine page's views plus a bindable MineFragment variable, and
 * leaves setFragment to the concrete subclass. The non-deprecated inflate and bind factories pass
 * DataBindingUtil's default component to the deprecated overloads. Those overloads call
 * ViewDataBinding's inflateInternal or bind, which build the concrete binding for fragment_mine
 * and return it as this type. The protected constructor only stores the views it is given, so the
 * subclass decides which view lands in which field.
 */
package com.lanvozo.mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.mine.R;
import com.lanvozo.mine.ui.MineFragment;
import com.makeramen.roundedimageview.RoundedImageView;

/** The binding for fragment_mine; FragmentMineBindingImpl supplies setFragment. */
public abstract class FragmentMineBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout ClVip;
    @NonNull
    public final ConstraintLayout clHead;
    @NonNull
    public final ImageView imgJifen;
    @NonNull
    public final ImageView imgMoney;
    @NonNull
    public final ImageView imgProps;
    @NonNull
    public final ImageView ivEdit;
    @NonNull
    public final RoundedImageView ivHeader;
    @NonNull
    public final ImageView ivVip;
    @NonNull
    public final ConstraintLayout layJifenMine;
    @NonNull
    public final ConstraintLayout layMoneyMine;
    @NonNull
    public final ConstraintLayout layPropsMine;
    @NonNull
    public final LinearLayout layUserInfos;
    @NonNull
    public final LinearLayout llCollect;
    @NonNull
    public final LinearLayout llFans;
    @NonNull
    public final LinearLayout llFollow;
    @NonNull
    public final LinearLayout llLike;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvCollect;
    @NonNull
    public final TextView tvFans;
    @NonNull
    public final TextView tvFans2;
    @NonNull
    public final TextView tvFollow;
    @NonNull
    public final TextView tvFollow2;
    @NonNull
    public final TextView tvId;
    @NonNull
    public final TextView tvLike;
    @NonNull
    public final TextView tvLike2;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvOpenVip;
    @NonNull
    public final TextView tvSignature;
    @NonNull
    public final TextView tvTitleJifen;
    @NonNull
    public final TextView tvTitleMoney;
    @NonNull
    public final TextView tvTitleProps;
    @NonNull
    public final TextView tvValueJifen;
    @NonNull
    public final TextView tvValueMoney;
    @NonNull
    public final TextView tvValueProps;
    @NonNull
    public final TextView tvVip;
    @NonNull
    public final TextView tvVipState;
    /**
     * The fragment the layout is bound to, written by the subclass's setFragment and returned as
     * is by getFragment, so it stays null until that call.
     */
    @Bindable
    protected MineFragment mFragment;

    /**
     * _localFieldCount goes to ViewDataBinding, which sizes its tracking of observable fields by
     * it. The views arrive by position, and many share the TextView, ImageView or LinearLayout
     * type. Swapping two arguments in the caller therefore still compiles and silently points a
     * field at the wrong view.
     */
    protected FragmentMineBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout ClVip, ConstraintLayout clHead, ImageView imgJifen, ImageView imgMoney, ImageView imgProps, ImageView ivEdit, RoundedImageView ivHeader, ImageView ivVip, ConstraintLayout layJifenMine, ConstraintLayout layMoneyMine, ConstraintLayout layPropsMine, LinearLayout layUserInfos, LinearLayout llCollect, LinearLayout llFans, LinearLayout llFollow, LinearLayout llLike, RecyclerView recyclerView, Toolbar toolbar, TextView tvCollect, TextView tvFans, TextView tvFans2, TextView tvFollow, TextView tvFollow2, TextView tvId, TextView tvLike, TextView tvLike2, TextView tvName, TextView tvOpenVip, TextView tvSignature, TextView tvTitleJifen, TextView tvTitleMoney, TextView tvTitleProps, TextView tvValueJifen, TextView tvValueMoney, TextView tvValueProps, TextView tvVip, TextView tvVipState) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ClVip = ClVip;
        this.clHead = clHead;
        this.imgJifen = imgJifen;
        this.imgMoney = imgMoney;
        this.imgProps = imgProps;
        this.ivEdit = ivEdit;
        this.ivHeader = ivHeader;
        this.ivVip = ivVip;
        this.layJifenMine = layJifenMine;
        this.layMoneyMine = layMoneyMine;
        this.layPropsMine = layPropsMine;
        this.layUserInfos = layUserInfos;
        this.llCollect = llCollect;
        this.llFans = llFans;
        this.llFollow = llFollow;
        this.llLike = llLike;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.tvCollect = tvCollect;
        this.tvFans = tvFans;
        this.tvFans2 = tvFans2;
        this.tvFollow = tvFollow;
        this.tvFollow2 = tvFollow2;
        this.tvId = tvId;
        this.tvLike = tvLike;
        this.tvLike2 = tvLike2;
        this.tvName = tvName;
        this.tvOpenVip = tvOpenVip;
        this.tvSignature = tvSignature;
        this.tvTitleJifen = tvTitleJifen;
        this.tvTitleMoney = tvTitleMoney;
        this.tvTitleProps = tvTitleProps;
        this.tvValueJifen = tvValueJifen;
        this.tvValueMoney = tvValueMoney;
        this.tvValueProps = tvValueProps;
        this.tvVip = tvVip;
        this.tvVipState = tvVipState;
    }

    public abstract void setFragment(@Nullable MineFragment fragment);

    @Nullable
    public MineFragment getFragment() {
        return mFragment;
    }

    /**
     * With attachToRoot true and a non-null root, LayoutInflater adds the new view to root;
     * otherwise root only supplies the layout params for the inflated root element.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The other inflate overloads funnel here; inflateInternal inflates fragment_mine through
     * DataBindingUtil and returns the binding created for it.
     */
    @NonNull
    @Deprecated
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentMineBinding>inflateInternal(inflater, R.layout.fragment_mine, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root element's layout_ attributes are not resolved until the
     * view is added to a container.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from fragment_mine, using the default DataBindingComponent.
     */
    public static FragmentMineBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMineBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells data binding which binding to build for the view; the result is cast
        // down to this abstract type.
        return (FragmentMineBinding) bind(component, view, R.layout.fragment_mine);
    }
}
