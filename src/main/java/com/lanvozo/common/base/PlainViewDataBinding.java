/*
 * Base for bindings whose layouts only hold views: each binding step does nothing, no variable is
 * accepted and no pending work is ever reported.
 */
package com.lanvozo.common.base;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** A binding of a layout that only holds views: no variables, nothing to bind. */
public abstract class PlainViewDataBinding extends ViewDataBinding {
    protected PlainViewDataBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells the caller the variable id is unknown, so setting a variable
        // through setVariable changes nothing.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
