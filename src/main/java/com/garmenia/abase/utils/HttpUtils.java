package com.garmenia.abase.utils;

import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.List;

/**
 * The app's entry to the HTTP client; same calls as BcjmHttp.
 */
public class HttpUtils {

    /** Form-urlencoded POST. */
    public static <T> void postAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        BcjmHttp.postAsyn(url, params, callback);
    }

    /** GET with the params as query string. */
    public static <T> void getAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        BcjmHttp.getAsyn(url, params, callback);
    }
}
