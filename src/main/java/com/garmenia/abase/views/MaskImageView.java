/*
 * Paints a translucent color over the image and lifts it while the view is pressed. onDraw draws
 * the image first and then fills the whole canvas with the mask color or the transparent color,
 * chosen by hasMask. onTouchEvent flips hasMask on press, release or cancel and calls invalidate
 * so the view redraws.
 */
package com.garmenia.abase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garmenia.caifuquan.R;

/**
 * 可以设置蒙版的ImageView
 * 按下时去掉蒙版
 *
 */
public class MaskImageView extends AppCompatImageView {
    /**
     * Starts true, so the view shows the mask until it is first touched.
     */
    private boolean hasMask = true;

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        if (isInEditMode() == true) {
        }
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasMask) {
            canvas.drawColor(getResources().getColor(R.color.color_transparent_99));
        } else {
            canvas.drawColor(getResources().getColor(R.color.transparent));
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The event is still passed to super afterwards, so normal click handling keeps working.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                hasMask = false;
                invalidate();
                break;


            case MotionEvent.ACTION_UP:
                hasMask = true;
                invalidate();
                break;
            // A cancel, for example when a parent takes over the gesture, restores the mask just
            // as a release does.
            case MotionEvent.ACTION_CANCEL:
                hasMask = true;
                invalidate();
                break;
        }


        return super.onTouchEvent(event);
    }

}
