/*
 * Binds the sweet card gift dialog's views in one mapBindings pass rather than separate lookups.
 * The static table gives each view id its slot, and the public constructor fills an array of six
 * slots. The private constructor then casts the slots into the fields before tagging the root with
 * this binding.
 */
package com.lanvozo.message.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lanvozo.common.base.PlainViewDataBinding;

import com.lanvozo.message.R;

/** The binding for dialog_sweet_card_gift_bottom (no variables). */
public class DialogSweetCardGiftBottomBinding extends PlainViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        int[] ids = {R.id.ivClose, R.id.tvContent, R.id.tvRule, R.id.tvVideo, R.id.tvVoice};
        // Slots are 1 + index: ivClose 1, tvContent 2, tvRule 3, tvVideo 4, tvVoice 5; slot 0 is
        // left for the tagged view whose tag the private constructor clears.
        for (int i = 0; i < ids.length; i++) sViewsWithIds.put(ids[i], 1 + i);
    }

    @NonNull public final ImageView ivClose;
    @NonNull public final TextView tvContent, tvRule;
    @NonNull public final View tvVideo, tvVoice;

    public DialogSweetCardGiftBottomBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private DialogSweetCardGiftBottomBinding(DataBindingComponent bindingComponent, View root, Object[] b) {
        super(bindingComponent, root);
        ivClose = (ImageView) b[1];
        tvContent = (TextView) b[2];
        tvRule = (TextView) b[3];
        tvVideo = (View) b[4];
        tvVoice = (View) b[5];
        ((View) b[0]).setTag(null);
        setRootTag(root);
    }
}
