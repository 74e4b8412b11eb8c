/*
 * Signs a user in, either with a typed account and password or through WeChat authorization
 * obtained with ShareSDK, and stores the session the server returns in preferences. Taps reach
 * click, which routes them. The password route fills the username and password fields. loginWX
 * either reuses a still-valid cached WeChat authorization or starts a new one, and paListener then
 * fills userId, unionId, nickname and avatar. Both routes end in loginHttp(isthird), which posts
 * device, push and credential params in one request. On result 1 it saves the profile and token,
 * posts EventMsgLogin and moves to the next screen depending on the "binded" field and the
 * "finish" extra. Failed server replies and failed or cancelled authorizations remove the cached
 * WeChat account, so the next WeChat tap authorizes again.
 */
package com.garmenia.caifuquan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.normelor.base.util.DES;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.eventbus.EventMsgLogin;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.google.gson.JsonObject;
import com.mob.MobSDK;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseCommonAcitivty{
	/**
	 * Captured when the login button is tapped and read later inside the asynchronous response
	 * callback.
	 */
	private String username,password;
	/**
	 * From the "finish" extra; when true, a successful bound login sets RESULT_OK and closes
	 * instead of opening MainActivity.
	 */
	private boolean onlyFinish=false;
	private EditText et_username,et_password;
	private TextView tv_forget, btn_register;
	private Button btn_login;
	private LinearLayout ll_weixin;
	/**
	 * Sent as "logintype" only on third-party logins; no shown code changes it from 1.
	 */
	private int loginType = 1;//登录方式
	/**
	 * Optional parent id from the "pid" extra; when non-empty it is sent with the login and passed
	 * to becomeSub after success.
	 */
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setShowToolBar(false);
		onlyFinish = getIntent().getBooleanExtra("finish",false);
		pid=getIntent().getStringExtra("pid");
		setContentView(R.layout.activity_login_nophone);
		initTitleView();
		initView();
	}

	/**
	 * The extra keys written here must match the ones onCreate reads, "finish" and "pid".
	 */
	public static void startActivity(Context context,boolean onlyFinish, String parent_id){
		Intent intent = new Intent(context,LoginActivity.class);
		intent.putExtra("finish",onlyFinish);
		intent.putExtra("pid", parent_id);
		context.startActivity(intent);
	}
	@Override
	protected boolean showTitleBar() {
		return true;
	}

	@Override
	protected void initView() {
		// The title bar may be absent, so it is styled only when it exists.
		if(titleBarView!=null){
			titleBarView.setCommonTitle(View.GONE,View.VISIBLE,View.GONE);
			titleBarView.setBackgroundColor(Color.WHITE);
			titleBarView.setTitleText("登录");
		}
		et_username = (EditText)findViewById(R.id.username);
		et_password= (EditText)findViewById(R.id.password);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_login=(Button)findViewById(R.id.btn_login);
		ll_weixin=(LinearLayout)findViewById(R.id.ll_weixin);
		// The activity itself is the listener for these four views, and click tells them apart by
		// view id.
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);

	}

	protected void initTitleView(){
		if(isShowToolBar()){
			toolbar.setTitle("登录");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns, for example back from RegisterActivity, so the last
		// saved username replaces whatever was typed.
		et_username.setText(PreferenceUtils.getPrefString(this,"username",""));
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			// Both values are trimmed before the empty check, so "  bob " is sent as "bob" and an
			// all-space password counts as empty.
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				loginHttp(false);
			} else {
				ToastUtil.toastL(this, "请输入账号密码");
			}
			break;
		case R.id.tv_forget:
			Intent intent2 = new Intent(this,
					ForgetPassActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_register:
			Intent intent = new Intent(this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_weixin:
			loginWX();
			break;
		default:
			break;
		}
	}

	/**
	 * The loading dialog is shown first, and it is dismissed either by the later login callbacks
	 * or by the catch block below.
	 */
	private void loginWX(){
		try {
			showLoadingDialog("");
			MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			// A still-valid cached authorization with a non-empty unionid skips the authorization
			// screen and logs in directly with the cached profile.
			if(wechat.isAuthValid()){
				userId = wechat.getDb().getUserId();
				unionId = wechat.getDb().get("unionid");
				Logger.d(TAG, "userId===" + userId + ";unionid===" + unionId);
				if(!TextUtils.isEmpty(unionId)) {
					nickname = wechat.getDb().getUserName();
					avatar = wechat.getDb().getUserIcon();
					loginHttp(true);
					return;
				}
			}
			// Reached when there is no usable cached authorization; the result arrives
			// asynchronously at paListener.
			wechat.SSOSetting(false);
			wechat.setPlatformActionListener(paListener);
			wechat.showUser(null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "调用微信异常");
			dismissLoadingDialog();
		}
	}

	private String userId,unionId,nickname,avatar;
	/**
	 * Dialog and toast work is posted through runOnUiThread, so those views are touched on the
	 * main thread whichever thread the callback uses.
	 */
	private PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			Logger.d(TAG, "PlatformActionListener  onComplete");
			//输出所有授权信息
			if (hashMap!=null&&hashMap.size()>0) {
				Iterator<Map.Entry<String, Object>> ite = hashMap.entrySet().iterator();
				while (ite.hasNext()) {
					Map.Entry<String, Object> entry = ite.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					System.out.println(key+"： "+value);
				}
				Logger.i("lx","缓存信息"+platform.getDb().getUserId());
				// These fields must be set before loginHttp(true), which reads them to build the
				// third-party params.
				userId = platform.getDb().getUserId();
				unionId = platform.getDb().get("unionid");
				nickname = platform.getDb().getUserName();
				avatar = platform.getDb().getUserIcon();
				loginHttp(true);
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						ToastUtil.toasts(LoginActivity.this, "获取用户数据失败");
					}
				});
			}
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			Logger.d(TAG, "PlatformActionListener  onError");
			// Removing the account keeps the isAuthValid shortcut in loginWX from reusing a failed
			// authorization.
			if(platform!=null)
				platform.removeAccount(true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoadingDialog();
					ToastUtil.toasts(LoginActivity.this, "授权失败");
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int i) {
			Logger.d(TAG, "PlatformActionListener  onCancel");
			if(platform!=null)
				platform.removeAccount(true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoadingDialog();
					ToastUtil.toasts(LoginActivity.this, "取消授权");
				}
			});
		}
	};

	private boolean isEmailValid(String email) {
		// 简单的邮箱格式验证
		return email.contains("@");// 检测邮箱有效性
	}

	private boolean isPasswordValid(String password) {
		return password.length() > 4;// 检测密码有效性
	}

	private void loginHttp(final boolean isthird) {
		showLoadingDialog("登录中...");
		// Stays an empty string when the package lookup fails, and is then sent that way as
		// "downfrom".
		String channel="";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<Param> params=new ArrayList<>();
		// The push registration id is sent as "token" so the server can address this device.
		params.add(new Param("token",JPushInterface.getRegistrationID(this)));
		params.add(new Param("downfrom", channel));
		params.add(new Param("os","android"));
		params.add(new Param("sdkversion",Build.VERSION.SDK_INT+""));
		params.add(new Param("model",SystemUtils.getDeviceName(this)));
		params.add(new Param("version",SystemUtils.getVersionName(this)));
		if(!TextUtils.isEmpty(pid)){
			params.add(new Param("pid", pid));
		}
		if(isthird){
			params.add(new Param("openid",userId));
			params.add(new Param("unionid",unionId));
			params.add(new Param("nickname",nickname));
			params.add(new Param("avatar",avatar));
			params.add(new Param("logintype",loginType+""));
		}else{
			params.add(new Param("username",username));
			String pass="";
			try {
				// If encryption throws, "passwd" is sent as an empty string.
				pass = DES.encryptDES(password, HttpUrls.encryptKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.add(new Param("passwd", pass));
		}

		BcjmHttp.postAsyn(HttpUrls.LoginUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				// This clears the cached WeChat account even when the attempt used a password.
				ToastUtil.toasts(getApplicationContext(), "登录失败:"+e.getLocalizedMessage());
				dismissLoadingDialog();
				ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				dismissLoadingDialog();
				// Only a non-null response with result 1 counts as success; a null response falls
				// to the error branch.
				if(response!=null&&response.getResult()==1){
					try{
						if(isthird){
							// The nickname and avatar saved here are overwritten a few lines below
							// by the server's name and smallavatar.
							PreferenceUtils.setPrefString(LoginActivity.this, "unionid",unionId);
							PreferenceUtils.setPrefString(LoginActivity.this, "openid", userId);
							PreferenceUtils.setPrefString(LoginActivity.this, "nickname", nickname);
							PreferenceUtils.setPrefString(LoginActivity.this, "small_avatar", avatar);
							PreferenceUtils.setPrefBoolean(LoginActivity.this, "login_thrid", true);
						}else{
							PreferenceUtils.setPrefString(LoginActivity.this, "username", username);
							// Kept as the encrypted form the server takes, never as typed.
							PreferenceUtils.setPrefString(LoginActivity.this, "password", DES.encryptDES(password, HttpUrls.encryptKey));
							PreferenceUtils.setPrefBoolean(LoginActivity.this, "login_thrid", false);
						}
						// A missing key throws here and lands in the catch below. The preferences
						// already written stay, the activity stays open and the WeChat account is
						// removed.
						String uid = response.getData().get("uid").getAsString();
						String smallavatar = response.getData().get("smallavatar").getAsString();
						String name = response.getData().get("name").getAsString();
						String sex = response.getData().get("sex").getAsString();
						String binded = response.getData().get("binded").getAsString();
						PreferenceUtils.setPrefString(LoginActivity.this,"uid",uid);
						PreferenceUtils.setPrefString(LoginActivity.this, "nickname", name);
						PreferenceUtils.setPrefString(LoginActivity.this, "small_avatar", smallavatar);
						PreferenceUtils.setPrefString(LoginActivity.this, "user_sex", sex);
						// The logged-in flag is set before the token is stored, so a failure on
						// the token read leaves the flag true without a saved token.
						PreferenceUtils.setPrefBoolean(LoginActivity.this,"islogined",true);
						String token=response.getData().get("token").getAsString();
						PreferenceUtils.setPrefString(LoginActivity.this,"login_token",token);
						if(!TextUtils.isEmpty(pid)){
							LoginUtils.getInstance(LoginActivity.this).becomeSub(pid);
						}

						EventBus.getDefault().post(new EventMsgLogin());

						/*----------xmpp登录-------------*/
						if("1".equals(binded)){
							SQLiteDBService.clear();
							SQLiteDBService.initLoginUserId(MyApplication.getApplication().getUid());
							LoginUtils.loginXmpp();
							if(onlyFinish){
								setResult(RESULT_OK);
							}else
								startActivity(new Intent(LoginActivity.this,MainActivity.class));
						}else
							startActivity(new Intent(LoginActivity.this, UnionLoginActivity.class));
						// Every successful branch closes the login screen, including the
						// UnionLoginActivity route.
						finish();
					}catch(Exception e){
						ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
						e.printStackTrace();
					}
				}else{ 
					ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
					// The server's error message is shown when present; otherwise a generic
					// failure text is shown.
					if(response!=null&&response.getError()!=null&&!TextUtils.isEmpty(response.getError().getMsg()))
						ToastUtil.toasts(LoginActivity.this, response.getError().getMsg());
					else
						ToastUtil.toasts(LoginActivity.this, "登录失败");
				}
			}
		});
	}
	
}
