/*
 * A ListView that asks a listener for more rows when scrolling stops at the bottom. init installs
 * its own scroll listener, adds a footer and hides it. When the list goes idle on the last row and
 * no load is running, it marks itself loading, shows the footer and calls loadMore. The caller
 * calls setLoadComplete when the rows have arrived, which clears the flag and hides the footer.
 * The same listener pauses the shared image loader during a fling and forwards every event to an
 * optional external listener, because setOnScrollListener holds only one listener.
 */
package com.garmenia.abase.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garmenia.caifuquan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用的ListView类
 * 1.支持自动加载更多。开发者实现AutoLoadListener接口
 */
public class AutoLoadListView extends ListView {
    private View footerView;
    private boolean isLoading = false;
    private AutoLoadListener autoLoadListener;
    private ImageLoader imageLoader;
    private AbsListView.OnScrollListener externalListener;

    public AutoLoadListView(Context context) {
        super(context);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor the image loader and footer are not created, so footerView stays
        // null there.
        if (isInEditMode()) {
            return;
        }
        imageLoader = ImageLoader.getInstance();
        setOnScrollListener(onScrollListener);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
        addFooterView(footerView);
        setFooterDividersEnabled(false);
        setLoadComplete();
    }

    public void setExternalListener(AbsListView.OnScrollListener externalListener) {
        this.externalListener = externalListener;
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Both values are updated in onScroll and read when the scroll state becomes idle.
        private int lastItemIndex = 0;
        private int firstVisibleItem = 0;

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    imageLoader.resume();
                    // 判断滚动到底部
                    if (lastItemIndex == getAdapter().getCount() - 1 && !isLoading() && firstVisibleItem != 0) {
                        if (autoLoadListener != null) {
                            isLoading = true;
                            showFooter();
                            autoLoadListener.loadMore();
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    imageLoader.resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    imageLoader.pause();
                    break;
            }
            if (externalListener != null) {
                externalListener.onScrollStateChanged(view, scrollState);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 计算最后可见条目的索引
            lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            this.firstVisibleItem = firstVisibleItem;
            if (externalListener != null) {
                externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };


    private void showFooter() {
        footerView.setVisibility(VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
    }

    private void hideFooter() {
        footerView.setVisibility(GONE);
        // A negative top padding of the footer's own height collapses it. At init the footer has
        // not been laid out, so its height is still 0.
        footerView.setPadding(0, -footerView.getHeight(), 0, 0);
    }

    /**
     * Call this after each loadMore has finished. Otherwise isLoading stays true and no further
     * load can start.
     */
    public void setLoadComplete() {
        isLoading = false;
        hideFooter();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public AutoLoadListener getAutoLoadListener() {
        return autoLoadListener;
    }

    public void setAutoLoadListener(AutoLoadListener autoLoadListener) {
        this.autoLoadListener = autoLoadListener;
    }

    public interface AutoLoadListener {
        void loadMore();
    }
}
