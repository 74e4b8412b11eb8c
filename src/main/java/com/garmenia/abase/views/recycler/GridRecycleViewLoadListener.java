/*
 * An abstract scroll listener for a grid that calls onLoadMore when the last items come into view,
 * and pauses the image loader according to scroll state. onScrolled compares the adapter's item
 * count with the count recorded when the last load ended. isLoading stays true until the count
 * grows past previousTotal, and only then can another onLoadMore fire. Positions come from the
 * GridLayoutManager passed to the constructor, and subclasses append items in onLoadMore.
 */
package com.garmenia.abase.views.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * gridRecycleView 相关联的listener （目前图片用的是 universalImageLoader ）
 */
public abstract class GridRecycleViewLoadListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // 上次触发 loadmore 时item的总数
    /**
     * Starts true, so the first onScrolled with items present only records the count.
     */
    private boolean isLoading = true; // 标识 是否触发过loadmore
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private GridLayoutManager gridLayoutManager;
    private ImageLoader imageLoader;
    private boolean pauseDragging;
    private boolean pauseSetting;

    public GridRecycleViewLoadListener(GridLayoutManager gridLayoutManager, boolean pauseDragging, boolean pauseSetting) {
        super();
        this.gridLayoutManager = gridLayoutManager;
        this.imageLoader = ImageLoader.getInstance();
        this.pauseDragging = pauseDragging;
        this.pauseSetting = pauseSetting;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseDragging) {
                    imageLoader.pause();
                } else {
                    imageLoader.resume();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseSetting) {
                    imageLoader.pause();
                } else {
                    imageLoader.resume();
                }
                break;
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        totalItemCount = gridLayoutManager.getItemCount();
        visibleItemCount = gridLayoutManager.getChildCount();
        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

        Log.e("Moss", "totalItemCount-------" + totalItemCount);
        Log.e("Moss", "visibleItemCount------" + visibleItemCount);
        Log.e("Moss", "firstVisibleItem------" + firstVisibleItem);
        Log.e("Moss", "previousTotal------" + previousTotal);
        Log.e("Moss", "isLoading------" + isLoading);


        if (isLoading) {
            // Example: previousTotal is 20; a load appends 20 items, so totalItemCount is 40,
            // isLoading clears and previousTotal becomes 40. If a load adds nothing, or the list
            // has 0 items, the count never grows and no further load fires.
            if (totalItemCount > previousTotal) {
                isLoading = false;
                previousTotal = totalItemCount;
            }
        }
        // getChildCount counts the attached item views. Example: 40 items, first visible 34 and 6
        // children give 40 >= 40, so onLoadMore runs.
        if (!isLoading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            onLoadMore();
            isLoading = true;
        }
    }

    public abstract void onLoadMore();
}
