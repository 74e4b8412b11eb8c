/*
 * Abstract base for the app's activities. It wraps every layout given to setContentView in a root
 * RelativeLayout, adds a TitleBarView or a Toolbar plus a divider line above the content when
 * asked, then tints the status bar. While resumed, it reports page and session events to the push
 * and analytics libraries and listens on LocalBroadcastManager for the other-device login
 * broadcast from BroadcastUtils. That receiver is created in onResume and released in onPause, so
 * only a resumed activity reacts. It also owns a loading dialog that is built on first use and
 * driven on the UI thread, and it records whether the shared permission request was fully granted.
 */
package com.garmenia.abase.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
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
import com.garmenia.abase.receiver.BroadcastUtils;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.views.statusbar.StatusBarUtil;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCommonAcitivty extends BaseActivity {
	protected TitleBarView titleBarView;
	private Dialog loadingDialog;
	protected PopupWindow popupWindow;

	/**
	 * Gates the analytics calls in both onResume and onPause. It should not change between the
	 * two, or a page start is left without its matching end.
	 */
	private boolean uMengEnabled = true;
	/**
	 * Read only when showTitleBar() returns false: true then selects the Toolbar layout, false a
	 * bare root with no header.
	 */
	private boolean isShowToolBar = true;
	
	protected boolean grantedPermission = false;
	protected int mAlpha = 20;
	protected boolean hintStatusBar = true;
	protected int mStatusBarColor;
	protected Toolbar toolbar;
	/**
	 * Captured once in onCreate. In setStatusBar, 0 selects the black_light colour and any other
	 * value selects the primary colour.
	 */
	private int statusBarLightMode = 0;

	public String getClassName() {
		return this.getClass().getName();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatusBarColor = getResources().getColor(R.color.colorPrimary);
		setStatusBarTintEnabled(false);
		statusBarLightMode = StatusBarUtil.StatusBarLightMode(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Every branch ends with this RelativeLayout, id root_rl_container_id, as the real content
		// view, so subclasses can look it up by id in any header mode.
		RelativeLayout rootRLLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootRLLayout.setLayoutParams(rlp);
		rootRLLayout.setId(R.id.root_rl_container_id);
		// The title bar takes precedence: when showTitleBar() returns true, isShowToolBar is never
		// consulted.
		if(showTitleBar()){
			View titleLayout = this.getLayoutInflater().inflate(R.layout.abase_titlebar, null);
			View lineLayout = this.getLayoutInflater().inflate(R.layout.abase_common_line, null);
			titleBarView = titleLayout.findViewById(R.id.titleBar);
			titleBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			titleBarView.getCenterTitle().setTextColor(getResources().getColor(com.normelor.base.R.color.black));
			titleBarView.setBtnLeft(R.mipmap.back);
			titleBarView.setBtnLeftText("");
            titleBarView.getRightBtn().setTextColor(Color.BLACK);
			titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Going through finish() means the back button also gets the slide transition
					// set in finish().
					BaseCommonAcitivty.this.finish();
				}
			});
			LinearLayout content = new LinearLayout(this);
			content.setId(R.id.root_ll_container_id);
			content.setBackgroundColor(getResources().getColor(R.color.white));
			LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			content.setLayoutParams(rootParam);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(0, 0, 0, 0);
			content.addView(titleLayout);
			content.addView(lineLayout);
            // Inflating with a null parent drops the layout root's own layout_ attributes, so
            // rootParam replaces them. The layout is added last so it sits below the header and
            // the divider line.
            content.addView(getLayoutInflater().inflate(layoutResID, null), rootParam);
			rootRLLayout.addView(content);
			super.setContentView(rootRLLayout);
		}
		else{
			if(isShowToolBar()){
                View titleLayout = this.getLayoutInflater().inflate(R.layout.toolbar, null);
                View lineLayout = this.getLayoutInflater().inflate(R.layout.abase_common_line, null);
                toolbar = titleLayout.findViewById(R.id.toolbar);
                // The Toolbar starts with this fixed title until a subclass sets its own.
                toolbar.setTitle("标题");
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                setSupportActionBar(toolbar);
                // The up arrow reaches onSupportNavigateUp and onOptionsItemSelected's home case,
                // and both end in onBackPressed.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                LinearLayout content = new LinearLayout(this);
                content.setId(R.id.root_ll_container_id);
                content.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                content.setLayoutParams(rootParam);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(0, 0, 0, 0);
                content.addView(titleLayout);
                content.addView(lineLayout);
                content.addView(getLayoutInflater().inflate(layoutResID, null), rootParam);
                rootRLLayout.addView(content);
                super.setContentView(rootRLLayout);
			}
			else{
			    // With no header, the layout goes straight into the root with full-size params.
			    rootRLLayout.addView(getLayoutInflater().inflate(layoutResID, null), rlp);
			    super.setContentView(rootRLLayout);
			}

		}

		// Runs after the view is installed, on every setContentView call. A subclass must clear
		// hintStatusBar before calling setContentView to skip the tint.
		if(isHintStatusBar()){
			setStatusBar();
		}
	}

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
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Request code 100 is the only one handled. grantedPermission becomes true only if results
		// came (an interrupted request delivers none) and none is a denial; a denial leaves it
		// unchanged rather than resetting it.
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

		default:
			break;
		}
	}

	protected void setStatusBar(){
		if (statusBarLightMode == 0) {
            StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.black_light));
        }else {
        	StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.colorPrimary), 0);
        }
	}

	protected void showLoadingDialog(final String msg) {
		// Posted to the UI thread so background work can call it. The dialog is created once with
		// the first caller's msg, so later calls with a different msg reuse it unchanged.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped while finishing, so no dialog gets attached to a window that is going
				// away.
				if (!isFinishing()) {
					if (BaseCommonAcitivty.this.loadingDialog == null) {
						BaseCommonAcitivty.this.loadingDialog =  DialogUtil.getCenterProgressDialog(BaseCommonAcitivty.this, msg, true);
					}
					if (!loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				}
			}
		});
	}

	protected void dismissLoadingDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Dismiss is also skipped while finishing. Any exception from dismiss is
					// printed and swallowed.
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

	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish(), so every finish uses the slide_in_left/slide_out_right
		// transition, including the title bar back button and the re-login flow.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 是否显示 titlebar
	 * 
	 * @return
	 */
	protected boolean showTitleBar() {
		// Defaults to no title bar. Subclasses override it, and it must return its final value by
		// the time setContentView runs.
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 极光推送相关功能
		JPushInterface.onResume(this);
		if (isuMengEnabled()) {
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
			MobclickAgent.onResume(this);
		}
		// A new receiver is registered on each resume and released in onPause, so the
		// login-elsewhere dialog can only appear while this activity is resumed.
		myReceiver = new MyReceiver();
		IntentFilter intFilter = new IntentFilter();
		// Only ACTION_BEITI is filtered. This registration is on LocalBroadcastManager, so it
		// receives the local copy that sendBeiTiBroadcast sends.
		intFilter.addAction(BroadcastUtils.ACTION_BEITI);
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 极光推送相关功能
		JPushInterface.onPause(this);
		if (isuMengEnabled()) {
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			MobclickAgent.onPause(this);
		}
		if(popupWindow!=null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
		// The popup is dropped on every pause, so subclasses have to rebuild it after resuming.
		popupWindow = null;
		try {
			// The null check plus the reset to null make a repeated onPause skip the unregister.
			// Any failure is printed, not thrown.
			if(myReceiver!=null){
				LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
				myReceiver = null;
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private MyReceiver myReceiver;

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the dialog only when SystemUtils reports this class as the foreground
			// activity; otherwise the broadcast is ignored.
			if(SystemUtils.isActivityForeground(context,getClassName())){
				DialogUtil.showConfirmDialog(BaseCommonAcitivty.this,  "您的账号在另一台设备中登录了",  "确定",
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On confirm, the stored login is cleared, all tracked activities are
						// finished and the XMPP manager is cleared. WeChat authorization is
						// dropped last, and a failure there is printed without stopping the jump
						// to LoginActivity.
						MyApplication.getApplication().cleanLoginMsg();
						MyApplication.getApplication().finishAllActis();
						XmppMSGManager.getInstence().clear();
						try {
							Platform wechat =  ShareSDK.getPlatform(Wechat.NAME);
							wechat.removeAccount(true);
							ShareSDK.deleteCache();
							ShareSDK.removeCookieOnAuthorize(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        Intent intent = new Intent(context,LoginActivity.class);
                        // NEW_TASK lets the start succeed even from a Context that is not an
                        // Activity. CLEAR_TOP removes any activities above an existing
                        // LoginActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						finish();
					}
				});
			}

		}
	}

	/** 处理返回键 **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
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

}
