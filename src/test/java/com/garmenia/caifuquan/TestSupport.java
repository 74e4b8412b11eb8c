package com.garmenia.caifuquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.caifuquan.service.XmppService;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.util.Stanza;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normelor.base.util.PreferenceUtils;
import com.zhy.http.okhttp.BcjmHttp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Des;
import stubserver.StubServers;
import stubserver.Store;

/** Starts the replacement servers and waits for answers while the paused main looper runs. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Store store() {
        return StubServers.start().store();
    }

    /** Runs the main looper until cond holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitUntil, also letting 50 ms of the clock pass each round (layout frames, posted delays). */
    public static void settle(BooleanSupplier cond) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.getAsBoolean();
        });
    }

    /** The client the app's HTTP helper sends every call through. */
    private static OkHttpClient client() {
        try {
            Field client = BcjmHttp.class.getDeclaredField("client");
            client.setAccessible(true);
            return (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls a swipe-refresh layout down: it shows its spinner and calls the listener its screen set, as a finished pull does. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until no call of the app is in flight and every answer has been handled. */
    public static void callsDone() {
        waitUntil(() -> client().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under v. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Taps the screen's photo button, picks "从相册选择" in the take-photo menu and answers with a fresh image, as the gallery does. */
    public static void pickPhoto(Activity a, int button) throws IOException {
        a.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_first).performClick();
        answerWithPhoto(a, shadowOf(a).getNextStartedActivityForResult().intent);
    }

    /** Answers the screen's gallery request with a fresh image, as the gallery does. */
    public static void answerWithPhoto(Activity a, Intent request) throws IOException {
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** A touch of the given action at the middle of the chat screen's press-to-speak button. */
    public static void talk(Activity a, int action) {
        View v = a.findViewById(R.id.btn_presstospeak);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** A user of the store, signed in on the device the way LoginActivity leaves it after a phone login. */
    public static Store.User loggedIn(String phone) {
        Store.User u = store().addUser(phone, "secret1");
        u.name = "用户" + phone.substring(phone.length() - 4);
        String token = store().newToken(u.uid);
        MyApplication app = MyApplication.getApplication();
        PreferenceUtils.setPrefBoolean(app, "islogined", true);
        PreferenceUtils.setPrefString(app, "uid", u.uid);
        PreferenceUtils.setPrefString(app, "username", phone);
        try {
            PreferenceUtils.setPrefString(app, "password", Des.encrypt("secret1", Des.KEY));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        PreferenceUtils.setPrefString(app, "nickname", u.name);
        PreferenceUtils.setPrefString(app, "login_token", token);
        SQLiteDBService.clear();
        SQLiteDBService.initLoginUserId(u.uid);
        return u;
    }

    /** A store user whom me referred (me is their referrer). */
    public static Store.User referred(Store.User me, String phone, String name) {
        Store.User u = store().addUser(phone, "pw");
        u.name = name;
        u.pid = me.uid;
        return u;
    }

    /** A signed shop API call as the app makes it (uid when u is given), for steps outside the screen under test; it must succeed. */
    public static JsonObject api(Store.User u, String action, String... kv) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            FormBody.Builder form = new FormBody.Builder().add("device", "test").add("time", time)
                    .add("sign", Des.encrypt(time + ",test", Des.KEY));
            if (u != null) form.add("uid", u.uid);
            for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
            Request req = new Request.Builder().url(System.getProperty("caifuquan.BaseUrl") + action).post(form.build()).build();
            try (Response resp = new OkHttpClient().newCall(req).execute()) {
                JsonObject body = JsonParser.parseString(resp.body().string()).getAsJsonObject();
                assertEquals(body.toString(), 1, body.get("result").getAsInt());
                return body;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ServiceController<XmppService> chatService;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity (created, resumed, visible); closeAll closes it. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    /** As open, answering the activity's controller (for newIntent and the like). */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    /** The device user's chat connection as the app keeps it after a login: XmppService running, logged in to the IM server. */
    public static void chatOnline() {
        chatService = Robolectric.buildService(XmppService.class).create();
        LoginUtils.loginXmpp();
        waitUntil(() -> XmppMSGManager.getInstence().isLogined());
    }

    /** Ends what open and chatOnline started (for @After: the chat singletons outlive a test). */
    public static void closeAll() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : opened) c.close();
        opened.clear();
        XmppMSGManager.getInstence().clear();
        if (chatService != null) chatService.destroy();
        chatService = null;
        SQLiteDBService.clear();
    }

    /** The other user: a plain socket session of the IM protocol, logged in with a fresh token. */
    public static final class Peer implements AutoCloseable {
        private final Store.User user;
        private final Socket socket;
        private final Writer out;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        private int lastId;

        public Peer(Store.User user) throws IOException {
            this.user = user;
            socket = new Socket(System.getProperty("caifuquan.BaseImUrl"), Integer.parseInt(System.getProperty("caifuquan.IMPort")));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (IOException ignored) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            write("<stream to=\"ai\"/>");
            write("<login uid=\"" + user.uid + "\" token=\"" + store().newToken(user.uid) + "\" res=\"peer\"/>");
            next("success");
        }

        /** A text message (mtype 0) to the user with this uid. */
        public void send(String toUid, String body) throws IOException {
            write("<message id=\"p" + (++lastId) + "\" from=\"" + user.uid + "@ai\" to=\"" + toUid + "@ai\" mtype=\"0\" date=\""
                    + System.currentTimeMillis() + "\"><body>" + Stanza.escape(body) + "</body></message>");
        }

        /** The next stanza of this name (others are skipped) while the main looper runs. */
        public Stanza next(String name) {
            Stanza[] got = new Stanza[1];
            waitUntil(() -> {
                for (String l; got[0] == null && (l = lines.poll()) != null; ) {
                    Stanza st = Stanza.parse(l);
                    if (st != null && st.name.equals(name)) got[0] = st;
                }
                return got[0] != null;
            });
            return got[0];
        }

        private void write(String line) throws IOException {
            out.write(line + "\n");
            out.flush();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
