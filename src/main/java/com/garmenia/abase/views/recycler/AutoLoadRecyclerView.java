/*
 * A RecyclerView that calls loadMore when scrolling stops at the last item. On every scroll state
 * change, its scroll listener reads the first and last visible positions from a
 * LinearLayoutManager or GridLayoutManager. On idle at the last position with no load running, it
 * sets isLoading and calls the listener. The caller ends each load with setLoadComplete, which
 * clears the flag. While the list settles after a fling, both the image loader and Glide requests
 * are paused; they resume on drag or idle. Every event then goes on to an optional external
 * listener.
 */
package com.garmenia.abase.views.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.normelor.base.util.Logger;
import com.garmenia.caifuquan.R;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用的RecyclerView类
 * 1.支持自动加载更多。开发者实现AutoLoadListener接口
 */
public class AutoLoadRecyclerView extends RecyclerView {
    private final String TAG = AutoLoadRecyclerView.class.getSimpleName();

    private View footerView;
    /**
     * Blocks a second loadMore until setLoadComplete or setLoading(false) clears it.
     */
    private boolean isLoading = false;
    private AutoLoadListener autoLoadListener;
    private ImageLoader imageLoader;
    private OnScrollListener externalListener;

    public AutoLoadRecyclerView(Context context) {
        super(context);
        init();
    }

    public AutoLoadRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        imageLoader = ImageLoader.getInstance();
        // addOnScrollListener adds to the view's listener list, so listeners added the same way
        // still get events alongside this one.
        addOnScrollListener(onScrollListener);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
        setLoadComplete();
    }

    private OnScrollListener onScrollListener = new OnScrollListener() {
        // Read only in onScrollStateChanged, not in onScrolled, so the values show where the list
        // stood at the latest state change.
        private int lastItemIndex = 0;
        private int firstVisibleItem = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With any other layout manager the two positions keep their previous values, which
            // start at 0.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastItemIndex = layoutManager.findLastVisibleItemPosition();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                lastItemIndex = layoutManager.findLastVisibleItemPosition();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            }

            Logger.d("lx", "firstVisibleItem:" + firstVisibleItem + "  lastItemIndex:" + lastItemIndex + "  " + "newState:" + newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    imageLoader.resume();
                    Glide.with(getContext().getApplicationContext()).resumeRequests();
                    // 判断滚动到底部
                    if (lastItemIndex == (getAdapter().getItemCount() - 1) && !isLoading() && firstVisibleItem > 0) {

                        if (autoLoadListener != null) {
                            isLoading = true;
                            showFooter();
                            autoLoadListener.loadMore();
                        }
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    imageLoader.resume();
                    Glide.with(getContext().getApplicationContext()).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // No new images are fetched while the list settles after a fling; dragging or
                    // idle turns fetching back on.
                    imageLoader.pause();
                    Glide.with(getContext().getApplicationContext()).pauseRequests();
                    break;
            }

            if (externalListener != null) {
                externalListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only forwards the event; every load decision is made on state changes.
            super.onScrolled(recyclerView, dx, dy);
            if (externalListener != null) {
                externalListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };


    private void showFooter() {
    }

    private void hideFooter() {
    }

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

    public void setExternalListener(OnScrollListener externalListener) {
        this.externalListener = externalListener;
    }

    public AutoLoadListener getAutoLoadListener() {
        return autoLoadListener;
    }

    public void setAutoLoadListener(AutoLoadListener autoLoadListener) {
        this.autoLoadListener = autoLoadListener;
    }

    public interface AutoLoadListener {
        public void loadMore();
    }

}
