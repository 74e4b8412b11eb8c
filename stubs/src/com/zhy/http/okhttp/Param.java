// Working replacement for the HTTP helper library: one request parameter (name and value).
package com.zhy.http.okhttp;

public class Param {
    public String key;
    public String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
