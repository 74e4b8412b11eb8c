package com.garmenia.abase.views.timepicker;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /**
     * Widest item in characters, used to measure the wheel; -1 measures the items themselves.
     */
    int getMaximumLength();
}
