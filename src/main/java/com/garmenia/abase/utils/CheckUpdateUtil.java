/*
 * Checks the server for a newer build of the app and, if one exists, walks the user through
 * downloading and installing it. checkUpdate sends an asynchronous request and compares the
 * returned version_code with the installed one. A newer version opens showUpdateDialog; confirming
 * starts download, and when the file is saved a second dialog hands its path to installApk. Every
 * step uses the Activity given to the constructor, and each UI step checks that it still exists
 * and is not finishing, because the callbacks arrive after the asynchronous work.
 */
package com.garmenia.abase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CheckUpdateUtil {

    private static final String TAG = CheckUpdateUtil.class.getSimpleName();

    /**
     * Supplies the package name and the version code, and hosts every dialog, toast and the
     * install activity; it may be closed before a callback runs.
     */
    private Activity context;

    public CheckUpdateUtil(Activity c) {
        this.context = c;
    }

    /**
     * When ishint is true, a toast says the installed build is already current; otherwise that
     * result is silent. A network failure is only logged in either case.
     */
    public void checkUpdate(final boolean ishint) {
        final List<Param> params = new ArrayList<>();
        // The shared request parameters come first, then os=android is appended.
        params.addAll(CommonHttpParams.getSortParams(null));
        params.add(new Param("os", "android"));

        BcjmHttp.getAsyn(HttpUrls.updateUrl, params,
                new ResultCallback<ResultBean<JsonObject>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Logger.e(TAG, "检查更新失败:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        // Null data or any missing field throws inside this block and is caught
                        // and printed, so a malformed reply shows the user nothing.
                        try {
                            JsonObject obj = response.getData();
                            obj.get("new_version").getAsString();
                            int version_code = obj.get("version_code").getAsInt();
                            int version = SystemUtils.getVersionCode(context);
                            // The test is strictly greater: server 12 against installed 12 counts
                            // as up to date, while server 13 opens the dialog with update_desc as
                            // its text and the download URL.
                            if (version_code > version) {
                                final String url = obj.get("download").getAsString();
                                String msg = obj.get("update_desc").getAsString();
                                showUpdateDialog(msg, url);
                            } else {
                                if (ishint) {
                                    ToastUtil.toasts(context, "该版本已为最新版本！");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void showUpdateDialog(String msg, final String url) {
        // Showing a dialog on a finishing Activity is skipped, because the response may arrive
        // after the screen has closed.
        if (context != null && !context.isFinishing()) {
            DialogUtil.showConfirmDialog(context, "发现新版本", msg, "下载", "取消", new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    download(url);
                    ToastUtil.toasts(context, "后台下载中...");
                }
            });
        }
    }

    /**
     * Saves the file into the root cache directory. The success callback receives the path of the
     * saved file, which is then passed to the install dialog.
     */
    private void download(final String url) {
        Logger.d(TAG, "url==" + url);
        String filePath = FileCacheUtil.getInstance().getRootCacheDir();
        BcjmHttp.downloadAsyn(url, filePath, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "安装包下载失败:" + e.getMessage());
            }

            @Override
            public void onResponse(final String response) {
                // A null path leaves nothing to install, so no dialog is shown.
                if (response != null) {
                    if (context == null || context.isFinishing())
                        return;
                    Logger.d(TAG, "filePath:  " + response);
                    DialogUtil.showConfirmDialog(context, "下载完成", "新版本已下载完成，马上安装?", "安装", "取消", new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            installApk(response);
                        }
                    });
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onProgress(long total, long progress, long percent) {
                super.onProgress(total, progress, percent);
            }
        });

    }

    /**
     * The Activity and the file are checked again, since either may be gone by the time the user
     * taps install.
     */
    private void installApk(String filePath) {
        if (context == null || context.isFinishing())
            return;
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            ToastUtil.toasts(context, "要安装的文件不存在，请检查路径");
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // From Android 7.0 a file:// Uri may not leave the app: the installer reads the file through the app's FileProvider.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkfile)
                : Uri.parse("file://" + apkfile.toString());
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task; the read grant lets it open the content
        // Uri used on Android 7.0 and above.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(i);
    }
}
