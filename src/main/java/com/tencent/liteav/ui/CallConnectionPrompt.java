/*
 * Shows a text banner over the activity's window, created on first use and reused afterwards, plus
 * short toasts. show() and hide() only toggle that one view; release() detaches and forgets it, so
 * a later show() builds a new one.
 */
package com.tencent.liteav.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A "connecting" line over the call screen while the call is not connected, and short toasts. */
public class CallConnectionPrompt {
    private final Activity activity;
    private TextView view;

    public CallConnectionPrompt(Activity activity) {
        this.activity = activity;
    }

    public void show(String text) {
        // Built once and added to the decor view, so it overlays the whole window without needing
        // a slot in the layout.
        if (view == null) {
            view = new TextView(activity);
            view.setTextColor(Color.WHITE);
            // Translucent black behind the white text.
            view.setBackgroundColor(0x99000000);
            view.setPadding(40, 20, 40, 20);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, lp);
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view != null) view.setVisibility(View.GONE);
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void release() {
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        // Nulled so the next show() creates and attaches a fresh view.
        view = null;
    }
}
