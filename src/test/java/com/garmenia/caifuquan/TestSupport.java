package com.garmenia.caifuquan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.normelor.base.util.PreferenceUtils;

import java.util.function.BooleanSupplier;

import stubserver.StubServers;
import stubserver.Store;

/** Starts the replacement servers and waits for answers while the paused main looper runs. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Store store() {
        return StubServers.start().store();
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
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

    /** A user of the store, signed in on the device the way LoginActivity leaves it after a phone login. */
    public static Store.User loggedIn(String phone) {
        Store.User u = store().addUser(phone, "secret1");
        u.name = "用户" + phone.substring(phone.length() - 4);
        String token = store().newToken(u.uid);
        MyApplication app = MyApplication.getApplication();
        PreferenceUtils.setPrefBoolean(app, "islogined", true);
        PreferenceUtils.setPrefString(app, "uid", u.uid);
        PreferenceUtils.setPrefString(app, "username", phone);
        PreferenceUtils.setPrefString(app, "password", "secret1");
        PreferenceUtils.setPrefString(app, "nickname", u.name);
        PreferenceUtils.setPrefString(app, "login_token", token);
        SQLiteDBService.clear();
        SQLiteDBService.initLoginUserId(u.uid);
        return u;
    }
}
