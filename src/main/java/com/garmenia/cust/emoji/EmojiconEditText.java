package com.garmenia.cust.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The chat input. Faces are Unicode emoji, which the platform draws, so it is a plain EditText. */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
