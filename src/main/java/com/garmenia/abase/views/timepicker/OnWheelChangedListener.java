package com.garmenia.abase.views.timepicker;

/**
 * Told whenever the current item of a wheel changes (while scrolling or by setCurrentItem).
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
