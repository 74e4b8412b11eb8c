/*
 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel.
 */
package com.garmenia.xmpp.net.protocol.xmpp.util;

import android.content.Context;

public class Utils {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
