package com.garmenia.abase.ui;

/**
 * Marks a fragment host activity (BaseCommonFragmentActivity); its switching methods are called on
 * the activity itself, never through this interface.
 */
public interface IFragmentSwitcher {
}
