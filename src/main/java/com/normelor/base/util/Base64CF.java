package com.normelor.base.util;

import android.util.Base64;

public class Base64CF {

    /** Decodes standard Base64; line breaks are allowed, null gives an empty array. */
    public static byte[] decode(String str) {
        return str == null ? new byte[0] : Base64.decode(str, Base64.DEFAULT);
    }
}
