package com.lanvozo.common.base;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** A hand-written binding with no observed fields: bound views are plain fields; setting a variable rebinds it. */
public abstract class PlainBinding extends ViewDataBinding {
    private boolean dirty = true;

    protected PlainBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected final void executeBindings() {
        dirty = false;
        bindVariables();
    }

    /** Applies the variables to the views. */
    protected void bindVariables() {
    }
}
