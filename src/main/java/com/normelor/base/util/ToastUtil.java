/*
 * Shows a text toast for the short or long system duration; Toast.makeText needs a thread with a
 * Looper, normally the main thread.
 */
package com.normelor.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Short toast. */
    public static void toasts(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Long toast. */
    public static void toastL(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
