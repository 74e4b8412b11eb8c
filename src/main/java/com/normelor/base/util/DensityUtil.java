/*
 * Turns dp and sp sizes into whole pixels using a Context's display metrics, either through an
 * instance bound to one Context or through static calls.
 */
package com.normelor.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** dp/sp to pixel conversions and the screen width. */
public class DensityUtil {

    private final Context context;

    private DensityUtil(Context context) {
        this.context = context;
    }

    public static DensityUtil getInstance(Context context) {
        return new DensityUtil(context);
    }

    public int getWindowWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int dip2px(float dp) {
        return dipToPixels(context, dp);
    }

    /**
     * Adds 0.5 before the int cast so that positive values round to the nearest pixel: at density
     * 2.75, 10dp is 27.5 + 0.5, which gives 28.
     */
    public static int dipToPixels(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (sp * dm.scaledDensity + 0.5f);
    }
}
