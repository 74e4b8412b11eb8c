/*
 * Settings screen: a notification switch saved to the "open_notify" preference, cache size display
 * and clearing, an update check, feedback and about screens, and logout. initView loads the
 * preference and the version text and wires the listeners, while onResume recomputes the cache
 * size each time the screen returns. Cache sizing and deletion run on ThreadUtils workers, with
 * only the label update posted back to the UI thread. Logout asks the server first, and any
 * response it gets back leads to clearing the login, closing the app's activities, resetting the
 * XMPP manager and ShareSDK state, and restarting at LoginActivity.
 */
package com.garmenia.caifuquan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.FileHelper;
import com.normelor.base.util.FileSizeUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.util.ThreadUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.CheckUpdateUtil;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SettingActivity extends BaseCommonAcitivty {
	private Button btnLogout;
	private SwitchCompat notifySwitch;
	private RelativeLayout layoutClearCache;
	private RelativeLayout layoutCheckVersion;
	private RelativeLayout layoutFeedback;
	private RelativeLayout layoutAboutus;
	private TextView tvCurrVersion;
	private TextView cacheSizee;

	/**
	 * Defaults to on when the preference has never been written; it is read only in initView, to
	 * set the switch's starting state.
	 */
	private boolean isNotify = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitleView();
		initView();
	}

	@Override
	protected void initView() {
		isNotify = PreferenceUtils.getPrefBoolean(this, "open_notify", true);
		notifySwitch = (SwitchCompat) findViewById(R.id.notifySwitch);
		tvCurrVersion = (TextView) findViewById(R.id.tv_current_version);
		layoutCheckVersion = (RelativeLayout) findViewById(R.id.layout_check_version);
		layoutClearCache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
		layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feed_back);
		layoutAboutus = (RelativeLayout) findViewById(R.id.layout_about_us);
		cacheSizee = (TextView) findViewById(R.id.cacheSizee);
		btnLogout = (Button) findViewById(R.id.btn_log_out);

		// A logged-out user gets a disabled, unclickable logout button, so click never reaches the
		// logout case for them.
		if (!MyApplication.getApplication().isLogined()) {
			btnLogout.setEnabled(false);
			btnLogout.setClickable(false);
		}
		notifySwitch.setChecked(isNotify);
		String currVersion = String.format("v%s", SystemUtils.getVersionName(this));
		tvCurrVersion.setText(currVersion);

		notifySwitch.setOnClickListener(this);
		layoutClearCache.setOnClickListener(this);
		layoutCheckVersion.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		layoutAboutus.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so the size reflects caching or deletion that happened while
		// the screen was away.
		getCache();
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("设置");
		}
	}

	private void getCache() {
		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				// The total is the app's external cache root plus Glide's photo cache, e.g. 3 MB
				// and 2 MB give one 5 MB label; the sizes are read on a worker because they touch
				// the disk.
				long extCache = FileSizeUtil.getFileSizes(new File(FileCacheUtil.getInstance().getRootCacheDir()));
				long glideCache = FileSizeUtil.getFileSizes(Glide.getPhotoCacheDir(SettingActivity.this));
				Logger.e(TAG, "extCache: " + extCache + "; glideCache: " + glideCache);
				final String size = FileSizeUtil.FormetFileSize(extCache + glideCache);
				// Views may only be changed on the UI thread, so just the formatted text is posted
				// back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cacheSizee.setText(size);
					}
				});
			}
		});
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.layout_clear_cache:
			// After confirmation both caches are deleted on a worker and getCache is queued again
			// to refresh the label; an exception in either deletion skips the later steps.
			DialogUtil.showConfirmDialog(this, "确定清除缓存?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadUtils.getInstance().excute(new Runnable() {
						@Override
						public void run() {
							try {
								FileCacheUtil.getInstance().deleteExternalAllCache(SettingActivity.this);
								FileHelper.deleteDirectory(Glide.getPhotoCacheDir(SettingActivity.this).getAbsolutePath());
								getCache();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			break;
		case R.id.notifySwitch:
			// The switch has already toggled by the time the click arrives, so its current checked
			// state is what gets stored.
			PreferenceUtils.setPrefBoolean(this, "open_notify", notifySwitch.isChecked());
			break;
		case R.id.layout_check_version:
			new CheckUpdateUtil(this).checkUpdate(true);
			break;
		case R.id.layout_feed_back:
			startActivity(new Intent(this, SuggestActivity.class));
			break;
		case R.id.layout_about_us:
			Intent intentUs = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(intentUs);
			break;
		case R.id.btn_log_out:
			DialogUtil.showConfirmDialog(this, "您确定要退出当前账号吗？", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginout();
				}
			});
			break;
		}
	}

	/**
	 * 退出登录
	 */
	private void loginout() {
		// An empty list goes through getSortParams; a network error only shows a toast and leaves
		// the user logged in.
		List<Param> requestParams = new ArrayList<Param>();
		BcjmHttp.getAsyn(HttpUrls.LoginOutUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonObject>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toastL(SettingActivity.this, e.getMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						// A refused logout (e.g. an expired session) shows the server's reason, and the
						// login on this device ends all the same, or the user could never log out.
						if (response.getResult() != 1) {
							Logger.d(TAG, "退出失败");
							if (response.getError() != null)
								ToastUtil.toastL(SettingActivity.this, response.getError().getMsg());
						}
						// 清空登录信息
						MyApplication.getApplication().cleanLoginMsg();
						// Login data is cleared and open activities finished before LoginActivity
						// starts with NEW_TASK and CLEAR_TOP, so the user lands on a fresh login
						// screen.
						MyApplication.getApplication().finishAllActis();
						XmppMSGManager.getInstence().clear();
						// ShareSDK cleanup failures are only printed, so the user still reaches
						// the login screen.
						try {
							// 移除微信授权
							ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
							// 清除缓存
							ShareSDK.deleteCache();
							// 授权时移除cookie
							ShareSDK.removeCookieOnAuthorize(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						Logger.d(TAG, "退出成功");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
}
