/*
 * Data binding for the personal details screen, with views found in two ways. Six views carrying
 * binding tags fill slots 1 to 6, and sixteen views with ids fill slots 7 to 22 through
 * sViewsWithIds. The constructor casts all 23 slots into fields. bindVariables gives each tagged
 * view a click listener that calls the current activity's click method, and setActivity or
 * setVariable replaces that activity.
 */
package com.lanvozo.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lanvozo.common.base.PlainBinding;
import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.common.widget.giftPlayer.GiftVideoView;
import com.lanvozo.home.BR;
import com.lanvozo.home.R;
import com.lanvozo.home.ui.PersonalDetailsActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.youth.banner.Banner;

/** The binding for activity_personal_details; the views tagged binding_1..6 pass their clicks to the activity's click. */
public class ActivityPersonalDetailsBinding extends PlainBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        int[] ids = {R.id.toolbar, R.id.ivBack, R.id.ivMore, R.id.tvTitle, R.id.appBarLayout, R.id.banner, R.id.recyclerViewResource,
                R.id.tXCloudVideoView, R.id.clGiftVideoView, R.id.giftVideoView, R.id.tabLayout, R.id.viewPager2, R.id.clBottom,
                R.id.ivAudio, R.id.tvAudioTime, R.id.tvName};
        // Slots follow array order starting at 7, after the root and the six tagged views: toolbar
        // gets 7, giftVideoView (index 9) gets 16 and tvName (index 15) gets 22. Reordering the
        // ids shifts every slot, so the casts below must change with them.
        for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], 7 + i);
    }

    @NonNull public final TextView ivPlay;
    @NonNull public final TextView tvVideoChat;
    @NonNull public final TextView tvVoiceChat;
    @NonNull public final LinearLayout llChat;
    @NonNull public final LinearLayout clVideo;
    @NonNull public final LinearLayout clAudio;
    @NonNull public final ConstraintLayout toolbar;
    @NonNull public final ImageView ivBack;
    @NonNull public final ImageView ivMore;
    @NonNull public final TextView tvTitle;
    @NonNull public final AppBarLayout appBarLayout;
    @NonNull public final Banner banner;
    @NonNull public final RecyclerView recyclerViewResource;
    @NonNull public final TXCloudVideoView tXCloudVideoView;
    @NonNull public final FrameLayout clGiftVideoView;
    @NonNull public final GiftVideoView giftVideoView;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ViewPager2 viewPager2;
    @NonNull public final ConstraintLayout clBottom;
    @NonNull public final ImageView ivAudio;
    @NonNull public final TextView tvAudioTime;
    @NonNull public final TextView tvName;
    /**
     * Read by bindVariables each time it runs, so the listeners follow the latest activity.
     */
    @Nullable protected PersonalDetailsActivity mActivity;

    public ActivityPersonalDetailsBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 23 slots: the root at 0, then the six tagged views, then the sixteen id views.
        this(component, root, mapBindings(component, root, 23, null, sViewsWithIds));
    }

    private ActivityPersonalDetailsBinding(DataBindingComponent component, View root, Object[] b) {
        super(component, root);
        ivPlay = (TextView) b[1];
        tvVideoChat = (TextView) b[2];
        tvVoiceChat = (TextView) b[3];
        llChat = (LinearLayout) b[4];
        clVideo = (LinearLayout) b[5];
        clAudio = (LinearLayout) b[6];
        toolbar = (ConstraintLayout) b[7];
        ivBack = (ImageView) b[8];
        ivMore = (ImageView) b[9];
        tvTitle = (TextView) b[10];
        appBarLayout = (AppBarLayout) b[11];
        banner = (Banner) b[12];
        recyclerViewResource = (RecyclerView) b[13];
        tXCloudVideoView = (TXCloudVideoView) b[14];
        clGiftVideoView = (FrameLayout) b[15];
        giftVideoView = (GiftVideoView) b[16];
        tabLayout = (TabLayout) b[17];
        viewPager2 = (ViewPager2) b[18];
        clBottom = (ConstraintLayout) b[19];
        ivAudio = (ImageView) b[20];
        tvAudioTime = (TextView) b[21];
        tvName = (TextView) b[22];
        // Clears the tags on the root and the six tagged views in slots 0 to 6; the id-mapped
        // views keep their tags.
        for (int i = 0; i < 7; i++) ((View) b[i]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setActivity(@Nullable PersonalDetailsActivity activity) {
        mActivity = activity;
        // Invalidates the binding after storing the activity that bindVariables reads.
        invalidateAll();
    }

    @Nullable
    public PersonalDetailsActivity getActivity() {
        return mActivity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the activity id is taken; other ids return false, and a value of another type
        // throws ClassCastException.
        if (variableId != BR.activity) return false;
        setActivity((PersonalDetailsActivity) variable);
        return true;
    }

    @Override
    protected void bindVariables() {
        PersonalDetailsActivity activity = mActivity;
        // With no activity the listener is null; otherwise, when invoked, it passes the tapped
        // view to activity.click.
        View.OnClickListener listener = activity == null ? null : activity::click;
        for (View v : new View[]{ivPlay, tvVideoChat, tvVoiceChat, llChat, clVideo, clAudio}) {
            ViewKt.onSingleClick(v, null, null, listener);
        }
    }
}
