/*
 * Data binding for the home fragment layout. Seven tagged clickable views fill slots 1 to 7 and
 * eleven views with ids fill slots 8 to 18, giving 19 slots with the root at 0. bindVariables
 * gives each of the seven tagged views a listener that calls the current fragment's click.
 * setFragment, or setVariable with the fragment id, replaces that fragment.
 */
package com.lanvozo.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.lanvozo.common.base.PlainBinding;
import com.lanvozo.common.utils.singleclick.ViewKt;
import com.lanvozo.common.widget.tablayout.SlidingTabLayout;
import com.lanvozo.home.BR;
import com.lanvozo.home.R;
import com.lanvozo.home.ui.HomeFragment;
import com.opensource.svgaplayer.SVGAImageView;
import com.youth.banner.Banner;

/** The binding for fragment_home; the views tagged binding_1..7 pass their clicks to HomeFragment.click. */
public class FragmentHomeBinding extends PlainBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        int[] ids = {R.id.viewTop, R.id.tvTitle3Fh, R.id.tvChildTitle3Fh, R.id.svga1, R.id.svga2, R.id.svga3,
                R.id.recyclerView, R.id.viewPager, R.id.viewPager2, R.id.tabLayout, R.id.banner};
        // Slots run from 8 in array order: viewTop is 8, svga1 (index 3) is 11 and banner (index
        // 10) is 18; the casts below rely on this order.
        for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], 8 + i);
    }

    @NonNull public final ImageView ivFilter;
    @NonNull public final View layVideoSp;
    @NonNull public final View layVoiceSp;
    @NonNull public final ConstraintLayout layMoneySp;
    @NonNull public final ImageView ivSearch;
    @NonNull public final TextView btn;
    @NonNull public final TextView tvActivite;
    @NonNull public final View viewTop;
    @NonNull public final TextView tvTitle3Fh;
    @NonNull public final TextView tvChildTitle3Fh;
    @NonNull public final SVGAImageView svga1;
    @NonNull public final SVGAImageView svga2;
    @NonNull public final SVGAImageView svga3;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final ViewPager viewPager;
    @NonNull public final ViewPager2 viewPager2;
    @NonNull public final SlidingTabLayout tabLayout;
    @NonNull public final Banner banner;
    @Nullable protected HomeFragment mFragment;

    public FragmentHomeBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 19 slots: the root, then the seven tagged views, then the eleven id views.
        this(component, root, mapBindings(component, root, 19, null, sViewsWithIds));
    }

    private FragmentHomeBinding(DataBindingComponent component, View root, Object[] b) {
        super(component, root);
        ivFilter = (ImageView) b[1];
        layVideoSp = (View) b[2];
        layVoiceSp = (View) b[3];
        layMoneySp = (ConstraintLayout) b[4];
        ivSearch = (ImageView) b[5];
        btn = (TextView) b[6];
        tvActivite = (TextView) b[7];
        viewTop = (View) b[8];
        tvTitle3Fh = (TextView) b[9];
        tvChildTitle3Fh = (TextView) b[10];
        svga1 = (SVGAImageView) b[11];
        svga2 = (SVGAImageView) b[12];
        svga3 = (SVGAImageView) b[13];
        recyclerView = (RecyclerView) b[14];
        viewPager = (ViewPager) b[15];
        viewPager2 = (ViewPager2) b[16];
        tabLayout = (SlidingTabLayout) b[17];
        banner = (Banner) b[18];
        // Clears the tags on the root and the seven tagged views in slots 0 to 7; the id views are
        // left as they are.
        for (int i = 0; i < 8; i++) ((View) b[i]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setFragment(@Nullable HomeFragment fragment) {
        mFragment = fragment;
        // Invalidates the binding so the click listeners are rebuilt from the new fragment.
        invalidateAll();
    }

    @Nullable
    public HomeFragment getFragment() {
        return mFragment;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts only the fragment id; the activity id and any other id return false, and a value
        // that is not a HomeFragment throws ClassCastException.
        if (variableId != BR.fragment) return false;
        setFragment((HomeFragment) variable);
        return true;
    }

    @Override
    protected void bindVariables() {
        HomeFragment fragment = mFragment;
        // With no fragment the listener is null; otherwise, when invoked, it passes the tapped
        // view, for example ivSearch, to fragment.click.
        View.OnClickListener listener = fragment == null ? null : fragment::click;
        // This order matters only to the loop; every view gets the same listener.
        for (View v : new View[]{ivFilter, layVideoSp, layVoiceSp, layMoneySp, ivSearch, btn, tvActivite}) {
            ViewKt.onSingleClick(v, null, null, listener);
        }
    }
}
