/*
 * Exposes a fixed array to a wheel. The count is the array length, each item is its toString()
 * text, and the maximum length is passed straight through from the constructor.
 */
package com.garmenia.abase.views.timepicker;

/**
 * Wheel adapter over an array; items are shown through toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;
    private final int maxLength;

    public ArrayWheelAdapter(T[] items) {
        // -1 is not positive, so the wheel measures the items' own text widths instead of using a
        // character count.
        this(items, -1);
    }

    public ArrayWheelAdapter(T[] items, int maxLength) {
        this.items = items;
        this.maxLength = maxLength;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes and null elements both give null, and the wheel skips null items
        // when measuring and drawing.
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }

    @Override
    public int getMaximumLength() {
        return maxLength;
    }
}
