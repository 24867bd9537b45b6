/*
 * Binds fragment_personal_about, whose one text view PersonalAboutFragment fills with a profile's
 * facts. mapBindings fills two slots: 0 is the root and 1 is tvAbout, found through the static id
 * table.
 */
package com.lanvozo.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainBinding;
import com.lanvozo.home.R;

/** The binding for fragment_personal_about: the profile's facts. */
public class FragmentPersonalAboutBinding extends PlainBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvAbout, 1);
    }

    @NonNull public final TextView tvAbout;

    public FragmentPersonalAboutBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 2, null, sViewsWithIds));
    }

    private FragmentPersonalAboutBinding(DataBindingComponent component, View root, Object[] b) {
        super(component, root);
        // Slot 0, the root, gets no field and is only untagged below, so tvAbout is the only view
        // exposed.
        tvAbout = (TextView) b[1];
        ((View) b[0]).setTag(null);
        setRootTag(root);
    }
}
