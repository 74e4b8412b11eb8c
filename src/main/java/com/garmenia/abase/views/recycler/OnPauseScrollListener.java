/*
 * Pauses and resumes the shared ImageLoader as a RecyclerView's scroll state changes, with no
 * paging logic. The two constructor flags choose whether image loading stops while the user drags
 * and while the list settles after a fling. Idle always resumes it.
 */
package com.garmenia.abase.views.recycler;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OnPauseScrollListener extends RecyclerView.OnScrollListener {
    private ImageLoader imageLoader;
    private boolean pauseDragging;
    private boolean pauseSetting;

    /**
     * Passing false for both flags keeps images loading through every scroll state.
     */
    public OnPauseScrollListener(boolean pauseDragging, boolean pauseSetting) {
        this.pauseDragging = pauseDragging;
        this.pauseSetting = pauseSetting;
        imageLoader = ImageLoader.getInstance();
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
}
