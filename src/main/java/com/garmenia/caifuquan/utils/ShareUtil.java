/*
 * Drives the ShareSDK one-key share panel and reports completed shares to the server. showShare
 * fills an OnekeyShare from a ShareInfo, taken either from the application's stored share bean or
 * from the caller, initialising MobSDK just before each share. The static id, type and platform
 * fields hold one pending report. The onShare callback installed by addShareCallback, or
 * setCollectPoint, writes those fields. shareHttp then reads them and posts them, and its onFinish
 * clears id and platform. Because the state is static, overlapping shares overwrite each other's
 * pending report.
 */
package com.garmenia.caifuquan.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.ShareInfo;
import com.google.gson.JsonObject;
import com.mob.MobSDK;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

public class ShareUtil {

    /**
     * The key and secret are passed to MobSDK.init on every showShare call.
     */
    public static final String APP_KEY = "YOUR_MOB_APP_KEY";
    public static final String APP_SECRET = "YOUR_MOB_APP_SECRET";

    /**
     * id and type are written by onShare, and id also by setCollectPoint; shareHttp reads both.
     * Only id is cleared after a post, so type keeps its last value.
     */
    private static String id;
    private static String type;

    /**
     * Holds the channel sent to the server as "channel". Platforms other than WeChat and QQ leave
     * the previous value in place.
     */
    private static String platform;//wx-微信，qq-QQ

    /**
     * A null share bean, or a bean without share_infos, shows "分享失败" and opens no panel.
     */
    public static void showShare(final Context context) {
        ShareInfo shareInfo = null;
        if (MyApplication.getApplication().getShareBean() != null) {
            shareInfo = MyApplication.getApplication().getShareBean().getShare_infos();
        }
        if (shareInfo == null) {
            ToastUtil.toasts(context, "分享失败");
        } else {

            // The SDK is initialised before OnekeyShare is built and shown.
            MobSDK.init(context, APP_KEY, APP_SECRET);

            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题，微信、QQ和QQ空间等平台使用
            oks.setTitle(shareInfo.getTitle());
            // titleUrl QQ和QQ空间跳转链接
            oks.setTitleUrl(shareInfo.getUrl());
            // text是分享文本，所有平台都需要这个字段
            oks.setText(shareInfo.getStitle());
            // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
            oks.setImageUrl(shareInfo.getImg());
            // The same URL is used as the link, the title link and the site link.
            oks.setUrl(shareInfo.getUrl());
            // site是分享此内容的网站名称，仅在QQ空间使用
            oks.setSite(context.getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址，仅在QQ空间使用
            oks.setSiteUrl(shareInfo.getUrl());

            // 启动分享GUI
            oks.show(context);
        }
    }

    /**
     * Same flow as the no-argument version, but with a caller-supplied ShareInfo; a null value
     * shows "分享失败".
     */
    public static void showShare(final Context context, ShareInfo shareInfo) {

        if (shareInfo == null) {
            ToastUtil.toasts(context, "分享失败");
        } else {

            MobSDK.init(context, APP_KEY, APP_SECRET);

            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // title标题，微信、QQ和QQ空间等平台使用
            oks.setTitle(shareInfo.getTitle());
            // titleUrl QQ和QQ空间跳转链接
            oks.setTitleUrl(shareInfo.getUrl());
            // text是分享文本，所有平台都需要这个字段
            oks.setText(shareInfo.getStitle());
            // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
            oks.setImageUrl(shareInfo.getImg());
            oks.setUrl(shareInfo.getUrl());
            // site是分享此内容的网站名称，仅在QQ空间使用
            oks.setSite(context.getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址，仅在QQ空间使用
            oks.setSiteUrl(shareInfo.getUrl());

            // 启动分享GUI
            oks.show(context);
        }
    }

    /**
     * Does nothing unless both context and oks are non-null. The id and type parameters are
     * captured by the callback and copied into the static fields only when a platform is chosen.
     */
    private static void addShareCallback(final Context context, OnekeyShare oks, String id, String type) {
        if (context != null) {
            if (oks != null) {
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        Logger.e("ShareContentCustomizeCallback.onShare platform===" + platform.getName());
                        // The static fields must be set before shareHttp runs, because shareHttp
                        // reads them and takes no share data as arguments.
                        ShareUtil.id = id;
                        ShareUtil.type = type;
                        String platformName = platform.getName();
                        // WeChat and Moments both map to "wx", and QQ and QZone both map to "qq".
                        // Any other platform keeps the old value, which may be "" after an earlier
                        // report finished; in that case shareHttp skips the post.
                        if (Wechat.NAME.equals(platformName)) {// 微信
                            ShareUtil.platform = "wx";
                        } else if (WechatMoments.NAME.equals(platformName)) {// 微信朋友圈
                            ShareUtil.platform = "wx";
                        } else if (QQ.NAME.equals(platformName)) {// QQ
                            ShareUtil.platform = "qq";
                        } else if (QZone.NAME.equals(platformName)) {// QQ空间
                            ShareUtil.platform = "qq";
                        }
                        // The report is posted when the content is customised, before the share
                        // outcome is known. It is therefore sent whether the share later
                        // completes, fails or is cancelled.
                        shareHttp(context);
                    }
                });

                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Logger.e("onComplete platform===" + platform.getName());
                        // Only a completed share shows a toast; errors and cancels are just
                        // logged.
                        ToastUtil.toasts(context, "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Logger.e("onError platform===" + platform.getName());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Logger.e("onCancel platform===" + platform.getName());
                    }
                });
            }
        }
    }

    /**
     * Records a pending report without posting it. Only the WeChat channels update platform, and
     * type is left unchanged. A later shareHttp call sends these values.
     */
    public static void setCollectPoint(Context context, Platform platform, String id) {
        String platformName = platform.getName();
        if (Wechat.NAME.equals(platformName)) {// 微信
            ShareUtil.platform = "wx";
        } else if (WechatMoments.NAME.equals(platformName)) {// 微信朋友圈
            ShareUtil.platform = "wx";
        }
        ShareUtil.id = id;
    }

    /**
     * 地址编码化
     *
     * @param text
     * @return
     */
    public static String getURLEncode(String text) {
        // Empty or null input gives ""; an encoding exception gives null.
        if (TextUtils.isEmpty(text)) return "";
        try {
            // Form encoding turns spaces into "+" and non-ASCII text into UTF-8 %XX escapes. For
            // example, "a b" becomes "a+b".
            return URLEncoder.encode(text, "utf-8");   //中文的url要编码
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void shareHttp(Context context) {
        // A report is sent only when both id and platform are non-empty. This stops a repeat after
        // onFinish has cleared them.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(platform)) {
            List<Param> params = new ArrayList<>();
            params.add(new Param("id", id));
            params.add(new Param("channel", platform));
            params.add(new Param("type", type));
            BcjmHttp.postAsyn(HttpUrls.shareUrl, CommonHttpParams.getSortParams(params),
                    new ResultCallback<ResultBean<JsonObject>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(ResultBean<JsonObject> response) {
                            try {
                                // A result of 1 is logged as success. Other results, and onError,
                                // produce no message.
                                if (response.getResult() == 1) {
                                    Logger.e("share", "分享成功");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Clearing id and platform means a later shareHttp call without fresh
                            // values posts nothing.
                            ShareUtil.id = "";
                            ShareUtil.platform = "";
                        }

                    }
            );
        }
    }
}
