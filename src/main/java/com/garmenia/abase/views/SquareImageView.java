/*
 * Keeps an ImageView square by giving it a height equal to its measured width. onMeasure first
 * reads the available size from each spec, then passes one exact spec of that width as both width
 * and height to the parent class. setImageDrawable and requestLayout work as a pair: while a
 * drawable is being set on a view whose last measure had exact width and height, the layout
 * request is dropped because the size cannot change. When the mask is enabled, touch events set a
 * pressed flag and redraw the view.
 */
package com.garmenia.abase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 宽度和高度相同的的ImageView
 *
 */
public class SquareImageView extends AppCompatImageView {

    private boolean pressed;

    /**
     * Whether the last onMeasure got EXACTLY for both sides; requestLayout reads it.
     */
    private boolean mMeasuredExactly = false;
    /**
     * True only while super.setImageDrawable runs, so only layout requests made during that call
     * are skipped.
     */
    private boolean mBlockMeasurement = false;
    private boolean maskEnable = true;

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        if (isInEditMode() == true) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setPlayIcon() {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mBlockMeasurement = true;
        super.setImageDrawable(drawable);
        mBlockMeasurement = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With the mask disabled, touches leave the pressed flag alone and only reach super.
        if (isMaskEnable() == false) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        mMeasuredExactly = isMeasuredExactly(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize(0, spec) gives the spec size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED. Example: width EXACTLY 300 and height AT_MOST 800 record 300 by 800 here;
        // then both specs become EXACTLY 300, and the view ends up 300 by 300.
        widthMeasureSpec = getDefaultSize(0, widthMeasureSpec);
        heightMeasureSpec = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        // 高度取与宽度相同的精确值
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void requestLayout() {
        // Both flags must be true to skip the request; any other layout request goes through.
        if (!(mBlockMeasurement && mMeasuredExactly)) {
            super.requestLayout();
        }
    }

    private boolean isMeasuredExactly(int widthSpec, int heightSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthSpec);
        int heightSpecMode = MeasureSpec.getMode(heightSpec);
        return (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY);
    }

    public boolean isMaskEnable() {
        return maskEnable;
    }

    public void setMaskEnable(boolean maskEnable) {
        this.maskEnable = maskEnable;
    }
}
