// Working replacement for the HTTP helper library over okhttp3 and Gson: async form POST, GET and download, every callback on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BcjmHttp {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Gson gson = new Gson();

    /** Form-urlencoded POST. */
    public static <T> void postAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        start(callback);
        Request request;
        try {
            FormBody.Builder body = new FormBody.Builder();
            if (params != null) {
                for (Param p : params) body.add(p.key, p.value == null ? "" : p.value);
            }
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (Exception e) {
            fail(null, e, callback);
            return;
        }
        enqueue(request, callback);
    }

    /** GET with the params as query string. */
    public static <T> void getAsyn(String url, List<Param> params, ResultCallback<T> callback) {
        start(callback);
        Request request;
        try {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Param p : params) u.addQueryParameter(p.key, p.value == null ? "" : p.value);
            }
            request = new Request.Builder().url(u.build()).get().build();
        } catch (Exception e) {
            fail(null, e, callback);
            return;
        }
        enqueue(request, callback);
    }

    /** Saves the body as destDir/<last path segment of url> and answers that file's path. */
    public static void downloadAsyn(String url, final String destDir, final ResultCallback<String> callback) {
        start(callback);
        final Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            fail(null, e, callback);
            return;
        }
        enqueue(request, callback, new BodyReader<String>() {
            @Override
            public String read(ResponseBody body) throws IOException {
                List<String> segments = request.url().pathSegments();
                File dir = new File(destDir);
                dir.mkdirs();
                File file = new File(dir, segments.get(segments.size() - 1));
                final long total = body.contentLength();
                long written = 0;
                long shown = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        written += n;
                        final long current = written;
                        final long percent = total > 0 ? current * 100 / total : 0;
                        if (percent != shown) {
                            shown = percent;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(total, current, percent);
                                }
                            });
                        }
                    }
                }
                return file.getAbsolutePath();
            }
        });
    }

    /** Turns the body of a successful response into the answer (on okhttp's thread). */
    private interface BodyReader<T> {
        T read(ResponseBody body) throws IOException;
    }

    /** The body parsed by the callback's type. */
    private static <T> void enqueue(Request request, final ResultCallback<T> callback) {
        enqueue(request, callback, new BodyReader<T>() {
            @Override
            public T read(ResponseBody body) throws IOException {
                return parse(body.string(), callback);
            }
        });
    }

    private static <T> void enqueue(final Request request, final ResultCallback<T> callback, final BodyReader<T> reader) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
                    result = reader.read(body);
                } catch (Exception e) {
                    fail(request, e, callback);
                    return;
                }
                succeed(result, callback);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, ResultCallback<T> callback) {
        if (callback.type == String.class) return (T) body;
        return (T) gson.fromJson(body, callback.type);
    }

    private static <T> void succeed(final T result, final ResultCallback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(result);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private static void fail(final Request request, final Exception e, final ResultCallback<?> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(request, e);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    /** onStart runs at once when called on the main thread, so it precedes the call. */
    private static void start(final ResultCallback<?> callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else post(r);
    }

    /** Answers always arrive later on the main thread, never inside the calling method. */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
