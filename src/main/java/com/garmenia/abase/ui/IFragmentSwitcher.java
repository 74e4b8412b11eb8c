package com.garmenia.abase.ui;

/**
 * Fragment switching offered by a fragment host activity.
 */
public interface IFragmentSwitcher {
    /** Adds the fragment to the container, without a back stack entry. */
    void addFrag(BaseCommonFragment frag);

    /** Replaces the container's content, with a back stack entry. */
    void switchToFrag(BaseCommonFragment frag);

    /** Replaces the container's content under a tag, without a back stack entry. */
    void switchToFrag(BaseCommonFragment frag, String tag);

    /** Hides from and shows to (adding it first when needed). */
    void switchToFrag(BaseCommonFragment from, BaseCommonFragment to);
}
