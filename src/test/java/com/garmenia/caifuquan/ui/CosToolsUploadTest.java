/*
 * Checks an upload round trip against the stub servers. It writes a small clip to a temp file and
 * uploads it through CosTools. It runs the main looper until either listener method answers. It
 * then fetches the answered URL with a separate client and requires the same bytes back.
 */
package com.garmenia.caifuquan.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** J5: a recorded clip uploaded through CosTools comes back as a URL serving the same bytes. */
@RunWith(RobolectricTestRunner.class)
public class CosToolsUploadTest {

    @Test
    public void uploadedFileIsServedAtAnsweredUrl() throws Exception {
        StubServers.start();
        File clip = File.createTempFile("1700000000000", ".amr");
        byte[] bytes = "#!AMR\n voice bytes".getBytes("UTF-8");
        Files.write(clip.toPath(), bytes);

        // Holds the listener's answer. onFail stores a "failed: " message rather than leaving it
        // null, so the loop ends and the final assert reports the message.
        final AtomicReference<String> url = new AtomicReference<>();
        CosTools.getInstance().uploadFile(clip.getAbsolutePath(), "audio", new CosTools.UpLoadListener() {
            @Override
            public void onSuccess(String u) {
                url.set(u);
            }

            @Override
            public void onFail(String msg) {
                url.set("failed: " + msg);
            }
        });
        // Polls every 20 ms, idling the paused main looper so callbacks posted to it run; fails
        // with "no answer" after 10 s.
        for (long end = System.currentTimeMillis() + 10000; url.get() == null; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer");
        }

        // The URL itself is the assertion message, so a failure string shows in the report.
        assertTrue(url.get(), url.get().startsWith(System.getProperty("caifuquan.BaseMediaUrl") + "/files/"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url.get()).build()).execute()) {
            assertArrayEquals(bytes, r.body().bytes());
        }
    }
}
