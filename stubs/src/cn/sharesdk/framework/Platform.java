// Stand-in for the ShareSDK service: a sign-in/share platform; showUser signs in with the identity in system properties stub.<name>.openid/unionid/nickname/avatar.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    /** There is no client app to hand the sign-in to, so this changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and answers the user's profile on the main thread; onError when no identity is set. */
    public void showUser(String account) {
        final String prefix = "stub." + name.toLowerCase() + ".";
        final String openid = System.getProperty(prefix + "openid");
        final String unionid = System.getProperty(prefix + "unionid");
        final String nickname = System.getProperty(prefix + "nickname");
        final String avatar = System.getProperty(prefix + "avatar");
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openid == null && unionid == null) {
                    if (l != null) l.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable("no signed-in user: " + prefix + "openid / " + prefix + "unionid not set"));
                    return;
                }
                db.data.clear();
                HashMap<String, Object> res = new HashMap<>();
                put(res, "openid", openid, "userID");
                put(res, "unionid", unionid, "unionid");
                put(res, "nickname", nickname, "nickname");
                put(res, "headimgurl", avatar, "icon");
                if (l != null) l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    private void put(HashMap<String, Object> res, String key, String value, String dbKey) {
        if (value == null) return;
        res.put(key, value);
        db.data.put(dbKey, value);
    }

    public void removeAccount(boolean removeCookie) {
        db.data.clear();
    }

    /** What a share hands to the chosen platform (the app only passes it to its customize callback). */
    public static class ShareParams {
    }
}
