// Stand-in for the ShareSDK share/sign-in service: one Platform object per name for the running application.
package cn.sharesdk.framework;

import android.content.Context;

import com.mob.MobSDK;

import java.util.HashMap;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();
    private static Context owner;

    /** null for a name no platform has. Sign-ins last as long as the application MobSDK was started in. */
    public static synchronized Platform getPlatform(String name) {
        if (owner != MobSDK.getContext()) {
            owner = MobSDK.getContext();
            platforms.clear();
        }
        Platform p = platforms.get(name);
        if (p == null) {
            if (Wechat.NAME.equals(name)) p = new Wechat();
            else if (WechatMoments.NAME.equals(name)) p = new WechatMoments();
            else if (QQ.NAME.equals(name)) p = new QQ();
            else if (QZone.NAME.equals(name)) p = new QZone();
            else return null;
            platforms.put(name, p);
        }
        return p;
    }

    /** The stand-in keeps no cached files. */
    public static void deleteCache() {
    }

    /** The stand-in shows no web sign-in page, so it has no cookies. */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
