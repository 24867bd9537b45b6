// Stand-in for the RichAuth carrier one-click login SDK's screen helpers: working replacement.
package com.rich.oauth.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class MobileParmUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static Point getRealSize(Activity activity) {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(p);
        return p;
    }

    /** A rectangle filled with fillColor, stroked strokeWidth px in strokeColor, corners radii (8 values). */
    public static Drawable createRectangleDrawable(int fillColor, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(fillColor);
        d.setStroke(strokeWidth, strokeColor);
        d.setCornerRadii(radii);
        return d;
    }
}
