/*
 * Base activity that hosts one fragment container, wraps each content layout in a generated root
 * with an optional title bar or toolbar, and ties itself to JPush, Umeng analytics and a
 * forced-logout broadcast. onCreate installs the subclass's default fragment: it replaces the
 * container's content under a tag when getDefaultFragmentTag returns non-null, and does a plain
 * add otherwise. The switchToFrag overloads then swap fragments in the container given by
 * getFragContainerId. setContentView reads showTitleBar, isShowToolBar and isHintStatusBar when it
 * runs, so those values must be set first. A receiver is registered in onResume and removed in
 * onPause, and its broadcast can end in a logout that opens LoginActivity.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.normelor.base.BaseFragmentActivity;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.view.TitleBarView;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.views.statusbar.StatusBarUtil;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCommonFragmentActivity extends BaseFragmentActivity implements IFragmentSwitcher {
    /**
     * 是否打开友盟统计
     */
    private boolean uMengEnabled = true;
    /**
     * 是否显示ToolBar
     */
    private boolean isShowToolBar = true;
    /**
     * At most one progress dialog is referenced at a time, because showLoadingDialog dismisses the
     * old one before replacing it.
     */
    private Dialog loadingDialog;
    protected int mStatusBarColor;
    protected TitleBarView titleBarView;
    protected Toolbar toolbar;
    protected boolean grantedPermission = false;
    protected boolean hintStatusBar = true;
    /**
     * Result of StatusBarUtil.StatusBarLightMode, captured in onCreate; setStatusBar takes the
     * theme_color branch only when it is 0.
     */
    private int statusBarLightMode;
    /**
     * Non-null only between onResume and onPause; a new instance is created and registered on each
     * resume.
     */
    private MyReceiver myReceiver;
    protected int mAlpha = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTintEnabled(false);
        mStatusBarColor = getResources().getColor(R.color.colorPrimary);
        statusBarLightMode = StatusBarUtil.StatusBarLightMode(this);
        // commit() only schedules the transaction, so the view with getFragContainerId must be in
        // the layout by the time it executes; a null default fragment adds nothing on either path.
        if (getDefaultFragmentTag() != null) {
            switchToFrag(getDefaultFragment(), getDefaultFragmentTag());
        } else {
            addFrag(getDefaultFragment());
        }
    }

    public String getClassName() {
        return getClass().getName();
    }

    /**
     * Fragment that onCreate installs; it may be null, and then no fragment is added.
     */
    public abstract BaseCommonFragment getDefaultFragment();

    /**
     * Id of the view that receives every fragment transaction in this class, so it must be part of
     * the layout passed to setContentView.
     */
    public abstract int getFragContainerId();

    /**
     * A non-null value makes onCreate replace the container's content under this tag with no
     * back-stack entry; null makes it do a plain add.
     */
    public abstract String getDefaultFragmentTag();

    @SuppressLint("NewApi")
    @Override
    public void setContentView(int layoutResID) {
        // Every layout is wrapped in a RelativeLayout with id root_rl_container_id, so that id is
        // the activity's content root in all three branches.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setId(R.id.root_rl_container_id);
        // showTitleBar wins over isShowToolBar. With the defaults (false and true) the toolbar
        // branch runs, so a subclass that wants no bar must call setShowToolBar(false) before
        // setContentView.
        if (showTitleBar()) {
            View titleView = getLayoutInflater().inflate(R.layout.abase_titlebar, null);
            View grayLine = getLayoutInflater().inflate(R.layout.abase_common_line, null);
            titleBarView = titleView.findViewById(R.id.titleBar);
            titleBarView.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
            titleBarView.getCenterTitle().setTextColor(this.getResources().getColor(com.normelor.base.R.color.black));
            titleBarView.setBtnLeft(R.mipmap.back);
            titleBarView.setBtnLeftText("");
            titleBarView.getRightBtn().setTextColor(Color.BLACK);
            // The left button of the title bar closes the activity.
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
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
            // Inflating with a null parent drops the root layout attributes of the XML, so the
            // content gets explicit MATCH_PARENT params and fills what is left below the title and
            // the line.
            layout.addView(getLayoutInflater().inflate(layoutResID, null), params);
            relativeLayout.addView(layout);
            super.setContentView(relativeLayout);
        } else if (isShowToolBar()) {
            View titleView = getLayoutInflater().inflate(R.layout.toolbar, null);
            View grayLine = getLayoutInflater().inflate(R.layout.abase_common_line, null);
            toolbar = titleView.findViewById(R.id.toolbar);
            toolbar.setTitle("标题");
            toolbar.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
            // setSupportActionBar runs first so that getSupportActionBar returns this toolbar's
            // bar; the up arrow it enables arrives in onOptionsItemSelected as android.R.id.home.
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
            // Without a bar, the content sits directly in the RelativeLayout with the same
            // full-size params.
            relativeLayout.addView(getLayoutInflater().inflate(layoutResID, null), layoutParams);
            super.setContentView(relativeLayout);
        }

        // The status bar is tinted after the view tree is set, and only if hintStatusBar is still
        // true at this point.
        if (isHintStatusBar()) {
            setStatusBar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled. grantedPermission becomes true only if results came
        // and none is denied (an interrupted request delivers none). It is never reset to false
        // here.
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE:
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
     * Branches on the mode cached in onCreate: 0 tints with theme_color, and any other value tints
     * with colorPrimary and passes 0 as the extra argument.
     */
    protected void setStatusBar() {
        if (statusBarLightMode == 0) {
            StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.theme_color));
        } else {
            StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.colorPrimary), 0);
        }
    }

    /**
     * Adds frag to the container with no tag and no back-stack entry; null is ignored.
     */
    public void addFrag(BaseCommonFragment frag) {
        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(getFragContainerId(), frag);
            transaction.commit();
        }
    }

    /**
     * Replaces the container's content with frag and records the change on the back stack, so Back
     * returns to the previous fragment; commitAllowingStateLoss lets this run even after the state
     * is saved, and the change is then lost if the activity is recreated.
     */
    public void switchToFrag(BaseCommonFragment frag) {
        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            if (!frag.isAdded()) {
                transaction.replace(getFragContainerId(), frag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } else {
                transaction.replace(getFragContainerId(), frag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Tagged replace with no back-stack entry; the plain commit() throws if it is called after the
     * activity's state has been saved.
     */
    public void switchToFrag(BaseCommonFragment frag, String tag) {
        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(getFragContainerId(), frag, tag);
            transaction.commit();
        }
    }

    /**
     * Passing the same instance twice does nothing. If to is not yet added, replace puts it in and
     * removes the fragments already in the container; otherwise from is hidden and to is shown,
     * and both stay alive. No back-stack entry is made.
     */
    public void switchToFrag(BaseCommonFragment from, BaseCommonFragment to) {
        if (from != to) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).replace(getFragContainerId(), to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }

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

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (isuMengEnabled())
            MobclickAgent.onResume(this);
        // Because registration happens here and removal in onPause, forced-logout broadcasts are
        // handled only while this activity is resumed.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_beiti");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (isuMengEnabled())
            MobclickAgent.onPause(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so that onPause completes.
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
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the slide animation replaces the default transition when Back
        // finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity, but the call still falls through to super
        // and returns its result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Override to return true to get the TitleBarView header instead of the toolbar.
     */
    protected boolean showTitleBar() {
        return false;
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

    /**
     * Dismisses the dialog only if it is showing and the activity is not finishing; errors are
     * printed and swallowed.
     */
    protected void dismissLoadingDialog() {
        try {
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call dismisses any previous dialog and creates a new one, so repeated calls don't stack
     * dialogs; nothing is shown once the activity is finishing.
     */
    protected void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                dismissLoadingDialog();
                loadingDialog = DialogUtil.getCenterProgressDialog(this, "", true);
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the "action_beiti" broadcast registered in onResume.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            //是否处于前台
            boolean isForeground = SystemUtils.isActivityForeground(context, getClassName());
            // Only an activity that is found to be in the foreground by its class name shows the
            // dialog.
            if (isForeground) {
                // The dialog reports that the account has logged in on another device, and its
                // only button starts the logout sequence.
                DialogUtil.showConfirmDialog(BaseCommonFragmentActivity.this, "您的账号在另一台设备中登录了", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored login data is cleared, the app's activities are finished and the
                        // XMPP message manager is cleared before the third-party account is
                        // removed.
                        MyApplication.getApplication().cleanLoginMsg();
                        MyApplication.getApplication().finishAllActis();
                        XmppMSGManager.getInstence().clear();
                        // The ShareSDK cleanup sits in its own try, so a failure there still leads
                        // on to the login screen.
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
                        finish();
                    }
                });
            }


        }
    }
}
