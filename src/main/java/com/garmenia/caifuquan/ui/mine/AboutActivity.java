/*
 * Shows an about screen. onCreate sets up a WebView for zoom and JavaScript and shows the app
 * version name. It then starts an asynchronous GET whose response gives the URL the WebView loads.
 * The WebView has to be found and configured before initAbout runs, because the response callback
 * loads into it.
 */
package com.garmenia.caifuquan.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.normelor.base.util.SystemUtils;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class AboutActivity extends BaseCommonAcitivty {
    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_mian);
        initTitleView();
        initView();

        // The field is assigned here, before initAbout starts the request, so the callback has a
        // view to load into.
        webview = (WebView) findViewById(R.id.about_tv);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webview.getSettings().setDisplayZoomControls(false);

        // For a version name of 1.2.0 the label reads "V 1.2.0".
        String currVersion = String.format("V %s", SystemUtils.getVersionName(this));
        ((TextView) findViewById(R.id.tv_version)).setText(currVersion);
        initAbout();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("关于我们");
        }
    }

    @Override
    protected void click(View view) {

    }

    /**
     * 初始化关于
     */
    private void initAbout() {
        List<Param> params = new ArrayList<>();
        // The parameter list is empty but still goes through getSortParams, as every request here
        // does.
        BcjmHttp.getAsyn(HttpUrls.aboutUsUrl, CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<String>>() {
                    // Errors are ignored, so the WebView stays blank.
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(ResultBean<String> response) {
                        try {
                            // A load happens only when the result code is 1 and the data is a
                            // non-empty string; any other response leaves the page unchanged.
                            if (response.getResult() == 1) {
                                if (response.getData() != null) {
                                    String url = response.getData();
                                    if (!TextUtils.isEmpty(url)) {
                                        webview.loadUrl(url);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
