/*
 * Builds an upload URL from a base URL plus query parameters, then posts the raw file bytes
 * asynchronously through one shared OkHttpClient owned by the lazily created singleton. The JSON
 * reply is parsed in the okhttp callback and handed to deliver. deliver hops to the main thread
 * and picks the listener method. uploadFile and uploadAvatar differ only in URL, parameters and
 * the avatar flag, which decides which fields of "data" deliver reads.
 */
package com.garmenia.caifuquan.ui;

import android.os.Handler;
import android.os.Looper;

import com.garmenia.abase.constants.HttpUrls;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the media server: FileService answers the file's URL, AvatarService the URLs of
 * a small and a large copy. The transfer runs on okhttp's threads; the listener is called on the
 * main thread, onSuccess or onFail first, then onFinish.
 */
public class CosTools {
    /**
     * Used for network failures and unreadable replies; a reply with a result other than 1 passes
     * on the server's own error msg instead.
     */
    private static final String FAIL = "上传失败";
    private static CosTools instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so two threads calling at once cannot create two instances, each with its own
     * client.
     */
    public static synchronized CosTools getInstance() {
        if (instance == null) {
            instance = new CosTools();
        }
        return instance;
    }

    /** type names the kind of file ("image", "audio", "auth"...). Answers onSuccess(url). */
    public void uploadFile(String path, String type, UpLoadListener listener) {
        File file = new File(path);
        // Example: path /sdcard/a.jpg with type "image" gives fileUploadUrl?type=image&name=a.jpg,
        // with values percent-encoded by the builder.
        HttpUrl url = HttpUrl.get(HttpUrls.fileUploadUrl).newBuilder()
                .addQueryParameter("type", type).addQueryParameter("name", file.getName()).build();
        upload(url, file, false, listener);
    }

    /** Answers onSuccess(smallUrl, largeUrl). */
    public void uploadAvatar(String path, UpLoadListener listener) {
        File file = new File(path);
        HttpUrl url = HttpUrl.get(HttpUrls.avatarUploadUrl).newBuilder()
                .addQueryParameter("name", file.getName()).build();
        upload(url, file, true, listener);
    }

    private void upload(HttpUrl url, File file, final boolean avatar, final UpLoadListener listener) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/octet-stream"), file)).build();
        // enqueue returns at once; the callbacks run on okhttp's dispatcher threads, which is why
        // every outcome goes through deliver.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, FAIL, avatar);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Expects {"result":1,"data":{...}} or an "error" object with "msg"; a
                    // non-JSON body, a non-object root or a missing field throws and ends in the
                    // catch with FAIL.
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    if (json.get("result").getAsInt() == 1) {
                        deliver(listener, json.getAsJsonObject("data"), null, avatar);
                    } else {
                        deliver(listener, null, json.getAsJsonObject("error").get("msg").getAsString(), avatar);
                    }
                } catch (Exception e) {
                    deliver(listener, null, FAIL, avatar);
                } finally {
                    // Closes the response whichever branch ran, releasing its connection.
                    response.close();
                }
            }
        });
    }

    private void deliver(final UpLoadListener listener, final JsonObject data, final String error, final boolean avatar) {
        // A Handler on the main looper makes run execute on the UI thread, so listeners may touch
        // views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null data object marks the failure path, and error carries its message.
                    if (data == null) {
                        listener.onFail(error);
                    } else if (avatar) {
                        listener.onSuccess(data.get("smallavatar").getAsString(), data.get("largeavatar").getAsString());
                    } else {
                        listener.onSuccess(data.get("url").getAsString());
                    }
                } finally {
                    // In finally so onFinish follows every outcome, even when a success callback
                    // throws.
                    listener.onFinish();
                }
            }
        });
    }

    /** Override what is needed; the defaults do nothing. */
    public abstract static class UpLoadListener {
        public void onFinish() {
        }

        public void onSuccess(String url) {
        }

        public void onSuccess(String smallUrl, String largeUrl) {
        }

        public void onFail(String msg) {
        }
    }
}
