/*
 * Forces every scroll to last one fixed duration, so a ViewPager using it pages at a set speed
 * whatever duration its caller asks for; setmDuration changes that duration for scrolls started
 * afterwards.
 */
package com.normelor.base.view.looppager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A Scroller whose scrolls all take mDuration milliseconds, to set a ViewPager's paging speed. */
public class SpeedScroller extends Scroller {

    /**
     * Milliseconds each scroll lasts; 250 until setmDuration sets another value.
     */
    private int mDuration = 250;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored and mDuration used instead, so both overloads behave
        // alike.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
