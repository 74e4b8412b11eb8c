// Stand-in for the ShareSDK share panel: the user picks the platform named by system property stub.share.platform (default Wechat) and the share completes (without a callback the panel toasts it, as the real one does).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /** No client app is involved in the stand-in. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Answers on the main thread; a platform name no platform has closes the panel without a share. */
    public void show(final Context context) {
        final Platform platform = ShareSDK.getPlatform(System.getProperty("stub.share.platform", Wechat.NAME));
        if (platform == null) return;
        final HashMap<String, Object> shared = new HashMap<>(params);
        final ShareContentCustomizeCallback customize = customizeCallback;
        final PlatformActionListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customize != null) customize.onShare(platform, new Platform.ShareParams());
                if (listener != null) listener.onComplete(platform, Platform.ACTION_SHARE, shared);
                else Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
