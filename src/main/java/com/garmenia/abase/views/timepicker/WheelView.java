/*
 * Draws a vertical column of adapter strings, with the current item centred between two lines and
 * its neighbours above and below, shifted by a pixel offset smaller than an item. Touch goes
 * through a GestureDetector: drags call scrollBy directly, while flings start the Scroller, and
 * computeScroll feeds the scroller's positions as deltas into that same scrollBy. While scrolling,
 * scrollBy moves currentItem one whole item height at a time and notifies listeners through
 * changeCurrentItem. When a drag or fling ends, justify animates the leftover offset back to zero
 * so an item rests exactly in the middle.
 */
package com.garmenia.abase.views.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: drag or fling to scroll, it settles on the nearest item. The item in the
 * middle is the current item; changing listeners are told at every step.
 */
public class WheelView extends View {
    private static final int COLOR_VALUE = 0xFF222222;
    private static final int COLOR_ITEM = 0xFF9A9A9A;
    private static final int COLOR_LINE = 0xFFDDDDDD;
    /**
     * Duration in milliseconds handed to Scroller.startScroll for the settle animation.
     */
    private static final int JUSTIFY_DURATION = 250;

    /** Text size in px of the current item; set it before the wheel is first laid out. */
    public int TEXT_SIZE_VALUE;
    /** Text size in px of the other items. */
    public int TEXT_SIZE_ITEM;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    /** How far (px) the content is dragged past the current item; positive = towards later items. */
    private float offset;
    /**
     * Scroller positions are absolute from the start value 0, so computeScroll subtracts the last
     * consumed Y to get each frame's delta. It must be reset to 0 whenever a new fling or justify
     * starts.
     */
    private int lastScrollY;
    /**
     * Tells computeScroll which animation just finished. A finished fling is followed by justify,
     * while a finished justify ends the motion.
     */
    private boolean justifying;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaling by scaledDensity turns the sizes into pixels that follow the user's font scale.
        // For example, a scaledDensity of 2.0 gives 36 px and 32 px.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        TEXT_SIZE_VALUE = (int) (18 * sp);
        TEXT_SIZE_ITEM = (int) (16 * sp);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or settle so a new touch takes hold of the wheel. Returning true
                // is what lets the detector deliver the later scroll and fling events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous minus the current finger Y, so dragging up gives a
                // positive delta and moves towards later items.
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Bounds the fling to the height of the whole list either way; scrollBy still
                // clamps at the ends.
                int range = getItemHeight() * getItemsCount();
                justifying = false;
                lastScrollY = 0;
                // The velocity is negated so that an upward fling, which has negative velocityY,
                // produces positive scroll, matching the sign used by onScroll.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -range, range);
                ViewCompat.postInvalidateOnAnimation(WheelView.this);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Stops any animation and clears the offset, then clamps the current item into the new
        // range without notifying listeners. For example, with currentItem 10 and a new 5-item
        // adapter, it becomes 4; with no items, it becomes 0.
        scroller.forceFinished(true);
        offset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setCurrentItem(int index) {
        // This also rejects every index when there is no adapter, because the count is then 0.
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        // Cancels a running fling or settle so it cannot move the wheel away from the requested
        // item.
        scroller.forceFinished(true);
        offset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        // Reselecting the same index sends no notification.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // For example, text sizes of 36 and 32 px give 72 px rows. Measuring, drawing and
        // scrolling all use this same height.
        return Math.max(TEXT_SIZE_VALUE, TEXT_SIZE_ITEM) * 2;
    }

    /**
     * Moves the content by delta px; the current item follows the item nearest to the middle and
     * the ends cannot be dragged past.
     */
    private void scrollBy(float delta) {
        // An empty wheel ignores movement, so offset cannot build up with no item to hold it.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        offset += delta;
        // Example: h 72, currentItem 3, offset 0, delta 40 gives offset 40, and round(40/72) is 1,
        // so the target is 4.
        int target = currentItem + Math.round(offset / h);
        target = Math.max(0, Math.min(count - 1, target));
        // Rebases the offset onto the new current item so the drawn content does not jump. In the
        // example above, 40 - 72 = -32.
        offset -= (target - currentItem) * h;
        // At the first or last item, any offset pointing past the end is dropped, which pins the
        // ends.
        if ((target == 0 && offset < 0) || (target == count - 1 && offset > 0)) {
            offset = 0;
        }
        changeCurrentItem(target);
        invalidate();
    }

    /** Animates the current item back into the middle. */
    private void justify() {
        justifying = true;
        lastScrollY = 0;
        // Scrolls by the negative of the rounded offset. For example, an offset of -32 gives a 32
        // px scroll that computeScroll applies through scrollBy, and the rounding remainder is
        // cleared when the settle finishes.
        scroller.startScroll(0, 0, 0, Math.round(-offset), JUSTIFY_DURATION);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // Returns false once no scroll animation is running.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        scrollBy(y - lastScrollY);
        lastScrollY = y;
        if (scroller.isFinished()) {
            if (justifying) {
                justifying = false;
                // Clears the sub-pixel remainder that the rounded settle distance left behind.
                offset = 0;
                invalidate();
            } else {
                justify();
            }
        } else {
            // Schedules the next frame; computeScroll runs again when the view redraws.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes the touch, but does nothing with it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // The detector runs first, so a fling started on ACTION_UP has already unfinished the
        // scroller before the check below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A settle starts here only when no fling is running; otherwise computeScroll starts it
        // after the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(TEXT_SIZE_VALUE);
        int textWidth = 0;
        if (adapter != null) {
            // Estimates the width as one TEXT_SIZE_VALUE per character. For example, a maximum
            // length of 2 at 36 px gives 72 px.
            if (adapter.getMaximumLength() > 0) {
                textWidth = adapter.getMaximumLength() * TEXT_SIZE_VALUE;
            } else {
                for (int i = 0; i < adapter.getItemsCount(); i++) {
                    String item = adapter.getItem(i);
                    if (item != null) {
                        textWidth = Math.max(textWidth, (int) Math.ceil(paint.measureText(item)));
                    }
                }
            }
        }
        // Adds one text size of spare width beyond the widest text, then the padding.
        int width = textWidth + TEXT_SIZE_VALUE + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size within the parent's constraints.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int h = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setColor(COLOR_LINE);
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
        // Draws one extra item on each side so that partly scrolled neighbours appear. For
        // example, 5 visible items draw up to 3 items above and 3 below the current one.
        int half = visibleItems / 2 + 1;
        // With no items, the upper bound is -1, so the loop never calls into a missing adapter.
        for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
            String text = adapter.getItem(i);
            if (text == null) {
                continue;
            }
            boolean current = i == currentItem;
            paint.setTextSize(current ? TEXT_SIZE_VALUE : TEXT_SIZE_ITEM);
            paint.setColor(current ? COLOR_VALUE : COLOR_ITEM);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Later items sit below the centre; a positive offset moves everything up.
            float itemCenter = centerY + (i - currentItem) * h - offset;
            // Shifting by half of ascent plus descent centres the glyphs vertically on itemCenter
            // rather than putting the baseline there.
            canvas.drawText(text, centerX, itemCenter - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
