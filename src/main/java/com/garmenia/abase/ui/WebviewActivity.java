/*
 * Opens a URL in an embedded WebView with JavaScript and DOM storage on, shows load progress in a
 * bar, and uses the page's own title when no title was passed. startActivity packs url, title and
 * share into the Intent. onCreate reads them before setContentView, then calls initTitleView
 * before initView, so the toolbar title is set before any page loads. The back key first walks the
 * page history, and the WebView is destroyed with the activity.
 */
package com.garmenia.abase.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.utils.ShareUtil;

/**
 * Shows a web page inside the app. With share on, the toolbar offers "分享", which shares the
 * user's share page (MyApplication's share bean).
 */
public class WebviewActivity extends BaseCommonAcitivty {
    private static final int MENU_SHARE = 1;

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String title;
    private boolean share;

    public static void startActivity(Context context, String url, String title, boolean share) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("share", share);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing extra means false, so no share button.
        share = getIntent().getBooleanExtra("share", false);
        setContentView(R.layout.activity_webview);
        initTitleView();
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // links open in this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible below 100 and hides at 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page title is used only when no title (null or empty) was passed. The null
                // check is there because initTitleView touches toolbar only when isShowToolBar()
                // is true.
                if (TextUtils.isEmpty(title) && toolbar != null) {
                    toolbar.setTitle(pageTitle);
                }
            }
        });
        // With a null or empty url nothing is loaded and the screen stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            // A null title becomes "", so onReceivedTitle's isEmpty check still lets the page
            // title replace it.
            toolbar.setTitle(title == null ? "" : title);
        }
    }

    @Override
    protected void click(View view) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (share) {
            // The item is added only when share is set, so MENU_SHARE can only reach
            // onOptionsItemSelected in that case.
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            // Returning true consumes the tap so the base class does not handle it as well.
            ShareUtil.showShare(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the WebView has history, and closes the screen only
        // after that.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy(), while this activity is still
            // being torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
