package com.garmenia.caifuquan.bean.region;

/**
 * Wheel adapter over an array whose width is given as a number of characters.
 */
public class ArrayWheelAdapter<T> extends com.garmenia.abase.views.timepicker.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(T[] items, int maxLength) {
        super(items, maxLength);
    }
}
