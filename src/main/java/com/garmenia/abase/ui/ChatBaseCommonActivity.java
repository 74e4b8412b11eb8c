/*
 * Base activity for screens without a fragment container; it wraps each content layout in a
 * generated root with an optional title bar or toolbar and handles JPush, Umeng analytics and
 * forced logout. setContentView reads showTitleBar and isShowToolBar when it runs, so those must
 * be set first, and unlike the fragment activity it never calls a status-bar tint. Up navigation
 * and the toolbar's home item go through onBackPressed, and every finish plays a slide-out
 * transition. Between onResume and onPause a receiver listens for the forced-logout broadcast, and
 * onPause also closes the subclass's popupWindow and ends the analytics page.
 */
package com.garmenia.abase.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.normelor.base.BaseActivity;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.view.TitleBarView;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.umeng.analytics.MobclickAgent;

public abstract class ChatBaseCommonActivity extends BaseActivity {
    /**
     * 是否打开友盟统计
     */
    private boolean uMengEnabled = true;
    /**
     * 是否显示ToolBar
     */
    private boolean isShowToolBar = true;
    /**
     * Built on the first showLoadingDialog call and reused after that.
     */
    private Dialog loadingDialog;
    /**
     * Non-null only between onResume and onPause.
     */
    private MyReceiver myReceiver;
    protected int mStatusBarColor;
    protected TitleBarView titleBarView;
    protected Toolbar toolbar;
    protected boolean grantedPermission = false;
    protected int mAlpha = 20;
    /**
     * Only stored and returned; nothing in this class reads it to tint the status bar.
     */
    protected boolean hintStatusBar = true;
    /**
     * Popup owned by the subclass; onPause dismisses it and drops the reference, so it must be
     * rebuilt after resuming.
     */
    protected PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusBarColor = getResources().getColor(R.color.colorPrimary);
        setStatusBarTintEnabled(false);
    }

    public String getClassName() {
        return getClass().getName();
    }

    @SuppressLint("NewApi")
    @Override
    public void setContentView(int layoutResID) {
        // A RelativeLayout with id root_rl_container_id holds either title bar, line and content,
        // or toolbar, line and content, or the content alone.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setId(R.id.root_rl_container_id);
        // showTitleBar is checked first. With the defaults the toolbar branch runs, so
        // setShowToolBar(false) must come before setContentView to get a bare layout.
        if (showTitleBar()) {
            View titleView = getLayoutInflater().inflate(R.layout.abase_titlebar, null);
            View grayLine = getLayoutInflater().inflate(R.layout.abase_common_line, null);
            titleBarView = titleView.findViewById(R.id.titleBar);
            titleBarView.setBackgroundColor(ChatBaseCommonActivity.this.getResources().getColor(R.color.colorPrimary));
            titleBarView.getCenterTitle().setTextColor(ChatBaseCommonActivity.this.getResources().getColor(com.normelor.base.R.color.black));
            titleBarView.setBtnLeft(R.mipmap.back);
            titleBarView.setBtnLeftText("");
            titleBarView.getRightBtn().setTextColor(Color.BLACK);
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatBaseCommonActivity.this.finish();
                }
            });

            LinearLayout layout = new LinearLayout(this);
            layout.setId(R.id.root_ll_container_id);
            layout.setBackgroundColor(this.getResources().getColor(R.color.white));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 0, 0, 0);

            layout.addView(titleView);
            layout.addView(grayLine);
            // A null parent drops the XML root's layout attributes, so the content gets explicit
            // MATCH_PARENT params.
            layout.addView(getLayoutInflater().inflate(layoutResID, null), params);
            relativeLayout.addView(layout);
            super.setContentView(relativeLayout);
        } else if (isShowToolBar()) {
            View titleView = getLayoutInflater().inflate(R.layout.toolbar, null);
            View grayLine = getLayoutInflater().inflate(R.layout.abase_common_line, null);
            toolbar = titleView.findViewById(R.id.toolbar);
            toolbar.setTitle("标题");
            toolbar.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
            // The toolbar becomes the support action bar before getSupportActionBar is used, so
            // its up arrow reaches onSupportNavigateUp or the home item.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            LinearLayout layout = new LinearLayout(this);
            layout.setId(R.id.root_ll_container_id);
            layout.setBackgroundColor(this.getResources().getColor(R.color.white));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 0, 0, 0);

            layout.addView(titleView);
            layout.addView(grayLine);
            layout.addView(getLayoutInflater().inflate(layoutResID, null), params);
            relativeLayout.addView(layout);
            super.setContentView(relativeLayout);
        } else {
            relativeLayout.addView(getLayoutInflater().inflate(layoutResID, null), layoutParams);
            super.setContentView(relativeLayout);
        }
    }

    /**
     * Up navigation acts like Back and reports itself as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE:
                // An interrupted request delivers no results: nothing was granted.
                if (grantResults.length == 0) {
                    return;
                }
                for (int ret : grantResults) {
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                grantedPermission = true;
                break;
        }
    }

    /**
     * Can be called from any thread, because the work is posted with runOnUiThread. The dialog is
     * built only once, so msg takes effect only on the first call; later calls just show the same
     * dialog again.
     */
    protected void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.getCenterProgressDialog(ChatBaseCommonActivity.this, msg, true);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Posted to the UI thread like showLoadingDialog; the dialog object is kept for reuse, and any
     * exception is printed and swallowed.
     */
    protected void dismissLoadingDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void showToast(int strId) {
        showToast(getString(strId));
    }

    /**
     * Every finish, including those from Back and from the logout dialog, is followed by the
     * slide-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);
        if (isuMengEnabled()) {
            // onPageStart here and onPageEnd in onPause use the same simple class name, so each
            // resumed period counts as one page visit.
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
            MobclickAgent.onResume(this);
        }
        // A new receiver is registered on each resume and removed in onPause.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_beiti");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (isuMengEnabled()) {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
            MobclickAgent.onPause(this);
        }
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        // The reference is cleared even when the popup was not showing.
        popupWindow = null;
        // IllegalArgumentException from a receiver that is not registered is caught, so onPause
        // completes.
        try {
            if (myReceiver != null) {
                unregisterReceiver(myReceiver);
                myReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes through onBackPressed and is consumed here, while the fragment
        // activity finishes and still calls super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Override to return true in a subclass to use the TitleBarView header.
     */
    protected boolean showTitleBar() {
        return false;
    }

    public boolean isShowToolBar() {
        return isShowToolBar;
    }

    public void setShowToolBar(boolean showToolBar) {
        isShowToolBar = showToolBar;
    }

    public boolean isuMengEnabled() {
        return uMengEnabled;
    }

    public void setuMengEnabled(boolean uMengEnabled) {
        this.uMengEnabled = uMengEnabled;
    }

    public boolean isHintStatusBar() {
        return hintStatusBar;
    }

    public void setHintStatusBar(boolean hintStatusBar) {
        this.hintStatusBar = hintStatusBar;
    }

    public boolean isGrantedPermission() {
        return grantedPermission;
    }

    public void setGrantedPermission(boolean grantedPermission) {
        this.grantedPermission = grantedPermission;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            //是否处于前台
            boolean isForeground = SystemUtils.isActivityForeground(context, getClassName());
            if (isForeground) {
                // Confirming the notice clears login data, closes the app's activities, clears the
                // XMPP message manager and the ShareSDK account, and then opens LoginActivity.
                DialogUtil.showConfirmDialog(ChatBaseCommonActivity.this, "您的账号在另一台设备中登录了", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.getApplication().cleanLoginMsg();
                        MyApplication.getApplication().finishAllActis();
                        XmppMSGManager.getInstence().clear();
                        // ShareSDK cleanup failures are swallowed, so the switch to the login
                        // screen still happens.
                        try {
                            Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                            weChat.removeAccount(true);
                            ShareSDK.deleteCache();
                            ShareSDK.removeCookieOnAuthorize(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//开启一个新的Activity，如果被开启的Activity在进程中存在，就把他上面的Activity关闭，把他提到栈顶。
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//将要启动的Activity设置成新的task的根Activity。
                        context.startActivity(intent);
                        // finish() here also plays the slide-out transition set in the finish
                        // override.
                        finish();
                    }
                });
            }


        }
    }
}
