/*
 * Exposes the video call screen's views, from the layout manager and cloud video views to the
 * call, matching and recharge controls, each found by id once in the constructor. setActivity is
 * called directly or through setVariable with BR.activity. It stores the activity and gives twelve
 * clickable views one shared listener, the activity's click method. Because all wiring happens
 * eagerly there, nothing is observed or deferred: executeBindings and invalidateAll are empty, and
 * hasPendingBindings answers false.
 */
package com.lanvozo.message.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.message.BR;
import com.lanvozo.message.R;
import com.lanvozo.message.ui.call.TRTCVideoCallActivity;

/** The binding of activity_trtc_video: its views, and clicks of the marked ones going to activity.click. */
public class ActivityTrtcVideoBinding extends ViewDataBinding {
    /**
     * Every view field is final and assigned once; findViewById returns null for an id the
     * inflated layout lacks, leaving that field null.
     */
    public final com.tencent.liteav.ui.videolayout.TRTCVideoLayoutManager tRTCVideoLayoutManager;
    public final androidx.constraintlayout.widget.ConstraintLayout clCall;
    public final androidx.constraintlayout.widget.ConstraintLayout clMatching;
    public final android.widget.ImageView ivDefault;
    public final android.widget.ImageView ivCover;
    public final android.widget.ImageView ivMyHead;
    public final android.widget.ImageView ivOtherHead;
    public final android.widget.ImageView r1;
    public final android.widget.ImageView r2;
    public final android.widget.ImageView r3;
    public final android.widget.ImageView ivMatching;
    public final android.widget.ImageView ivRight;
    public final android.widget.ImageView ivCallLocation;
    public final android.widget.ImageView ivHangup;
    public final com.tencent.rtmp.ui.TXCloudVideoView tXCloudVideoView;
    public final com.tencent.rtmp.ui.TXCloudVideoView outgoingPreviewView;
    public final com.lanvozo.common.widget.giftPlayer.GiftVideoView giftVideoView;
    public final android.view.View statusBar;
    public final android.view.View viewCallInfoGap;
    public final android.view.View meiHuBeautyControl;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.LinearLayout llUserInfo;
    public final android.widget.LinearLayout llCallMeta;
    public final android.widget.LinearLayout llTime;
    public final android.widget.TextView tvTitle;
    public final android.widget.TextView tvPrice;
    public final android.widget.TextView tvCard;
    public final android.widget.TextView tvSweetCardTip;
    public final android.widget.TextView tvName;
    public final android.widget.TextView tvCallCity;
    public final android.widget.TextView tvCallSeparator;
    public final android.widget.TextView tvCallAge;
    public final android.widget.TextView tvTime;
    public final android.widget.TextView tvBalance;
    public final android.widget.TextView tvRecharge1;
    public final android.widget.TextView tvRecharge;
    public final android.widget.TextView tvMic;
    public final android.widget.TextView tvSpeaker;
    public final android.widget.TextView tvCamera;
    public final android.widget.TextView tvCloseCamera;
    public final android.widget.TextView tvSwitchCamera;
    public final android.widget.TextView tvBeauty;
    public final android.widget.TextView tvBeautyMatching;
    public final android.widget.TextView tvGift;
    public final android.widget.TextView tvHangup;
    /**
     * Held only so getActivity can return it; the click handlers capture the activity separately
     * when setActivity runs.
     */
    @Nullable
    protected TRTCVideoCallActivity mActivity;

    public ActivityTrtcVideoBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Zero observed fields, so onFieldChange has nothing to report and answers false.
        super(component, root, 0);
        tRTCVideoLayoutManager = root.findViewById(R.id.tRTCVideoLayoutManager);
        clCall = root.findViewById(R.id.clCall);
        clMatching = root.findViewById(R.id.clMatching);
        ivDefault = root.findViewById(R.id.ivDefault);
        ivCover = root.findViewById(R.id.ivCover);
        ivMyHead = root.findViewById(R.id.ivMyHead);
        ivOtherHead = root.findViewById(R.id.ivOtherHead);
        r1 = root.findViewById(R.id.r1);
        r2 = root.findViewById(R.id.r2);
        r3 = root.findViewById(R.id.r3);
        ivMatching = root.findViewById(R.id.ivMatching);
        ivRight = root.findViewById(R.id.ivRight);
        ivCallLocation = root.findViewById(R.id.ivCallLocation);
        ivHangup = root.findViewById(R.id.ivHangup);
        tXCloudVideoView = root.findViewById(R.id.tXCloudVideoView);
        outgoingPreviewView = root.findViewById(R.id.outgoingPreviewView);
        giftVideoView = root.findViewById(R.id.giftVideoView);
        statusBar = root.findViewById(R.id.statusBar);
        viewCallInfoGap = root.findViewById(R.id.viewCallInfoGap);
        meiHuBeautyControl = root.findViewById(R.id.meiHuBeautyControl);
        toolbar = root.findViewById(R.id.toolbar);
        llUserInfo = root.findViewById(R.id.llUserInfo);
        llCallMeta = root.findViewById(R.id.llCallMeta);
        llTime = root.findViewById(R.id.llTime);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvPrice = root.findViewById(R.id.tvPrice);
        tvCard = root.findViewById(R.id.tvCard);
        tvSweetCardTip = root.findViewById(R.id.tvSweetCardTip);
        tvName = root.findViewById(R.id.tvName);
        tvCallCity = root.findViewById(R.id.tvCallCity);
        tvCallSeparator = root.findViewById(R.id.tvCallSeparator);
        tvCallAge = root.findViewById(R.id.tvCallAge);
        tvTime = root.findViewById(R.id.tvTime);
        tvBalance = root.findViewById(R.id.tvBalance);
        tvRecharge1 = root.findViewById(R.id.tvRecharge1);
        tvRecharge = root.findViewById(R.id.tvRecharge);
        tvMic = root.findViewById(R.id.tvMic);
        tvSpeaker = root.findViewById(R.id.tvSpeaker);
        tvCamera = root.findViewById(R.id.tvCamera);
        tvCloseCamera = root.findViewById(R.id.tvCloseCamera);
        tvSwitchCamera = root.findViewById(R.id.tvSwitchCamera);
        tvBeauty = root.findViewById(R.id.tvBeauty);
        tvBeautyMatching = root.findViewById(R.id.tvBeautyMatching);
        tvGift = root.findViewById(R.id.tvGift);
        tvHangup = root.findViewById(R.id.tvHangup);
        // Clearing the root's tag before setRootTag lets this binding be attached to the root.
        root.setTag(null);
        setRootTag(root);
    }

    public void setActivity(@Nullable TRTCVideoCallActivity activity) {
        mActivity = activity;
        // With a null activity the listener is null, and that null is handed to every one of the
        // views below.
        View.OnClickListener listener = activity == null ? null : activity::click;
        // All twelve views share one listener, so activity.click must tell them apart by the View
        // it receives; the two hang-up views, the two recharge views and the two beauty views each
        // arrive as separate views. Views outside this array, such as the title or the video
        // views, get no click handler from this binding.
        for (View v : new View[]{tvHangup, tvSwitchCamera, tvCamera, tvCloseCamera, tvMic, tvSpeaker, tvRecharge, tvRecharge1, tvBeauty, tvBeautyMatching, ivHangup, tvGift}) ViewKt.onSingleClick(v, null, null, listener);
    }

    @Nullable
    public TRTCVideoCallActivity getActivity() {
        return mActivity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.activity is accepted; any other id returns false, and a value that is not a
        // TRTCVideoCallActivity fails the cast with ClassCastException.
        if (variableId != BR.activity) return false;
        setActivity((TRTCVideoCallActivity) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Empty because setActivity applies everything immediately, so there is never a pending
     * binding to execute.
     */
    @Override
    protected void executeBindings() {
    }

    /**
     * Nothing to re-run, since this binding evaluates no expressions.
     */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
