/*
 * Base of the app's screens. onCreate saves the theme's status bar colour and then tints the bar.
 * onClick forwards every click to the subclass's click method. dispatchTouchEvent watches each
 * gesture after normal dispatch, to close the screen on an edge swipe. The progress dialog is made
 * on first use, reused after that, and dismissed in onDestroy.
 */
package com.normelor.base;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.normelor.base.util.ToastUtil;

/**
 * Base of every screen: the activity is the click listener of its views and hands clicks to
 * click(View); it offers toasts, a progress dialog, status bar tinting and an edge swipe back.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The simple name of the concrete subclass, not of BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;
    /**
     * Turning the tint off restores this colour.
     */
    private int defaultStatusBarColor;
    private boolean swipeBackEnable;
    private boolean swipeFromEdge;
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Has to be read before setStatusBarTintEnabled(true) overwrites the colour. Otherwise
            // the theme's colour could not be restored.
            defaultStatusBarColor = getWindow().getStatusBarColor();
        }
        setStatusBarTintEnabled(true);
    }

    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void click(View v);

    @Override
    public void onClick(View v) {
        click(v);
    }

    /** On: the status bar takes the application's background colour; off: the theme's colour. */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // With no application instance, the else branch restores the theme's colour instead.
        if (enabled && BaseApplication.getInstance() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, BaseApplication.getInstance().getBackgroundColor()));
        } else {
            getWindow().setStatusBarColor(defaultStatusBarColor);
        }
    }

    /** When enabled, a swipe to the right that starts at the left edge closes the screen. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views get the event first and the result is passed on unchanged. The swipe check only
        // watches the gesture and never consumes it.
        boolean handled = super.dispatchTouchEvent(ev);
        if (swipeBackEnable) {
            float density = getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    // The swipe must start within 24dp of the left edge. At density 2, that is 48
                    // px.
                    swipeFromEdge = downX < 24 * density;
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getRawX() - downX;
                    // The swipe must go more than 100dp to the right and move sideways more than
                    // twice as far as it moves vertically. For example, at density 2, a swipe down
                    // at (10, 500) and up at (250, 560) gives dx 240, which is more than 200 and
                    // more than 120, so the screen finishes.
                    if (swipeFromEdge && dx > 100 * density && dx > 2 * Math.abs(ev.getRawY() - downY)) {
                        finish();
                    }
                    // Reset so that the next gesture must again start at the edge.
                    swipeFromEdge = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeFromEdge = false;
                    break;
            }
        }
        return handled;
    }

    protected void showToast(String msg) {
        ToastUtil.toasts(this, msg);
    }

    protected void showToast(int strId) {
        showToast(getString(strId));
    }

    protected void startProgressDialog() {
        // A finishing screen gets no dialog.
        if (isFinishing()) {
            return;
        }
        // Made once, then reused on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // Skipped while finishing. onDestroy dismisses the dialog in that case.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
