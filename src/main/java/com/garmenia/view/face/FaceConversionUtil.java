package com.garmenia.view.face;

import android.content.Context;
import android.text.SpannableString;

/** Turns chat text into what the text views show. Faces are Unicode emoji and need no spans. */
public class FaceConversionUtil {
    private static FaceConversionUtil instance;

    public static synchronized FaceConversionUtil getInstace(Context context) {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    public SpannableString getExpressionString(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
