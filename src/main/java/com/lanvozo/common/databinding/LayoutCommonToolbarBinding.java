/*
 * Holds the shared title bar's views: the bar container, the toolbar, a divider line, the title
 * text and the tvSure text. Subclasses supply the views already looked up.
 */
package com.lanvozo.common.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/** The binding for layout_common_toolbar, the title bar that screens include. */
public abstract class LayoutCommonToolbarBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clToolbar;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final View toolbarLine;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvSure;

    /**
     * Each view argument comes from the subclass's slot mapping; the fields are final, so they
     * stay fixed for the binding's life.
     */
    protected LayoutCommonToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clToolbar, Toolbar toolbar, View toolbarLine, TextView tvTitle, TextView tvSure) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clToolbar = clToolbar;
        this.toolbar = toolbar;
        this.toolbarLine = toolbarLine;
        this.tvTitle = tvTitle;
        this.tvSure = tvSure;
    }
}
