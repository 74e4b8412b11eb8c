/*
 * Draws one dot per page of a followed ViewPager, centred in the view, and fills the dot of the
 * selected page. setViewPager registers it as the pager's listener, and onPageSelected and
 * setCurrentItem update currentPage and redraw. For a LoopViewPager, the count and positions go
 * through getRealCount, toRealPosition and toInnerPosition, so the copy pages get no dots.
 */
package com.normelor.base.view.looppager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the ViewPager it follows, the current one filled. With a
 * LoopViewPager it counts and numbers the real pages.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 3dp; dot centres sit 4 radii apart, leaving a gap of two radii.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(0x88FFFFFF);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so only one pager moves the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = realPosition(pager.getCurrentItem());
        // The dot count may change with the pager, and the measured width depends on it.
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /** Shows page item (a real page index for a LoopViewPager). */
    public void setCurrentItem(int item) {
        // viewPager must already be set. For a looping LoopViewPager, page 0 maps to pager
        // position 1, past the leading copy.
        viewPager.setCurrentItem(viewPager instanceof LoopViewPager
                ? ((LoopViewPager) viewPager).toInnerPosition(item) : item);
        currentPage = item;
        invalidate();
    }

    private int pageCount() {
        if (viewPager instanceof LoopViewPager) {
            return ((LoopViewPager) viewPager).getRealCount();
        }
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private int realPosition(int position) {
        return viewPager instanceof LoopViewPager ? ((LoopViewPager) viewPager).toRealPosition(position) : position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // The dots span (4n - 2) radii: 3 pages at radius 6 need 60 px plus padding. The + 1 keeps
        // a fractional product from being cut short by the int cast.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, count * 4 - 2) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float spacing = 4 * radius;
        // Centres the row on the full view width; (n - 1) spacings lie between the first and last
        // centre.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, pagePaint);
        }
        // Clamped so a selection beyond a shrunken page list still lands on the last dot.
        canvas.drawCircle(startX + Math.min(currentPage, count - 1) * spacing, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = realPosition(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
