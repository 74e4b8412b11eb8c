// Working replacement for the HTTP helper library: the answer callback; T comes from the subclass's type argument.
package com.zhy.http.okhttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ResultCallback<T> {
    /** What the body is parsed into: String = raw body, anything else through Gson. */
    final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public void onStart() {
    }

    public void onFinish() {
    }

    /** Download progress: bytes expected (-1 if unknown), bytes written, whole percent. */
    public void onProgress(long total, long progress, long percent) {
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
