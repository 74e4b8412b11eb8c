/*
 * Thin wrappers over android.util.Log at debug, info and error level; each one-argument form
 * forwards to its two-argument form.
 */
package com.normelor.base.util;

import android.util.Log;

/** android.util.Log with a default tag; a null message is logged as "null". */
public class Logger {

    /**
     * The tag used by the one-argument forms, so their lines filter under "Logger".
     */
    private static final String DEFAULT_TAG = "Logger";

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
