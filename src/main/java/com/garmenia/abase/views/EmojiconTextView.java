package com.garmenia.abase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows chat text; faces are Unicode emoji, which the platform draws, so it is a plain TextView. */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
