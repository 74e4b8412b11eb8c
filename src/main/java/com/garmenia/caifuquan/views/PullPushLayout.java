package com.garmenia.caifuquan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.garmenia.caifuquan.R;

/**
 * Scroll container of the goods detail page. It reports its scroll against the header (push_top):
 * the direction, an alpha 0-255 that grows while the header scrolls away, and where the picture-text
 * WebView (goods_pic_desc_web) lies relative to the scroll position.
 */
public class PullPushLayout extends ScrollView {
    private OnTouchEventMoveListenre listener;
    private View header;
    private View webView;

    public PullPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTouchEventMoveListenre {
        void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight);

        void onSlideDwon(int mOriginalHeaderHeight, int mHeaderHeight);

        void onSlide(int alpha);

        void onWebViewToTop(int webLocation, int scrollLocation);
    }

    public void setOnTouchEventMoveListenre(OnTouchEventMoveListenre listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.push_top);
        webView = findViewById(R.id.goods_pic_desc_web);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || header == null || header.getHeight() == 0) {
            return;
        }
        int headerHeight = header.getHeight();
        int visible = Math.max(0, headerHeight - t);
        if (t > oldt) {
            listener.onSlideUp(headerHeight, visible);
        } else if (t < oldt) {
            listener.onSlideDwon(headerHeight, visible);
        }
        listener.onSlide(Math.min(255, Math.max(0, t) * 255 / headerHeight));
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            listener.onWebViewToTop(topInContent(webView), t);
        }
    }

    /**
     * Top of the view in the coordinates of the scrolled content.
     */
    private int topInContent(View view) {
        int top = 0;
        for (View v = view; v != null && v != this; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }
}
