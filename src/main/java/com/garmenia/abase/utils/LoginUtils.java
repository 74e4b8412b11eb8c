/*
 * Handles account sign-in and related background requests to the app's server. getInstance keeps
 * one shared instance and replaces its context on every call; the instance methods use that
 * context for preferences, toasts and starting activities. login reads saved credentials and hands
 * off to loginByPhone, which posts the login form. On success with a bound phone it calls
 * loginXmpp to open the messaging session, and an unbound account is sent to UnionLoginActivity
 * instead. The remaining methods each send one asynchronous request, then store the result in
 * preferences or the application object, show it, or only log it.
 */
package com.garmenia.abase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.SystemUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.bean.ShareBean;
import com.garmenia.caifuquan.service.XmppService;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.caifuquan.ui.UnionLoginActivity;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LoginUtils {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static LoginUtils loginUtils;
	/**
	 * Overwritten on every getInstance call, and the response callbacks read this field rather
	 * than a captured copy. A request still in flight therefore toasts or starts activities with
	 * the latest caller's context, not the one current when it was sent.
	 */
	private Context context;

	private static final String TAG = LoginUtils.class.getSimpleName();

	/**
	 * Builds the instance only when none exists; later calls keep the instance but always replace
	 * its context with the argument.
	 */
	public static LoginUtils getInstance(Context context) {
		if (loginUtils == null) {
			loginUtils = new LoginUtils(context);
		}
		loginUtils.context = context;
		return loginUtils;
	}

	private LoginUtils(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A non-empty saved unionid wins and sends a third-party login even when username and password
	 * are empty. Otherwise both must be non-empty or nothing is sent. Example: unionid empty,
	 * username set, password empty gives no request at all.
	 */
	public void login() {
		String username = PreferenceUtils.getPrefString(context, "username", "");
		String password = PreferenceUtils.getPrefString(context, "password", "");
		String unionid = PreferenceUtils.getPrefString(context, "unionid", "");
		if (!TextUtils.isEmpty(unionid)) {
			loginByPhone(true, username, password);
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			loginByPhone(false, username, password);
		}
	}

	/**
	 * isThird picks the credential fields: the saved openid, unionid, nickname and avatar with
	 * logintype 1, or the username and password arguments, which are ignored when isThird is true.
	 * Device, channel and push fields are added in both cases.
	 */
	private void loginByPhone(final boolean isThird, final String username, final String password) {
		List<Param> params = new ArrayList<>();
		String channel = "";
		// The channel comes from the UMENG_CHANNEL manifest meta-data; if the package lookup fails
		// it stays empty.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (isThird) {
			String unionid = PreferenceUtils.getPrefString(context, "unionid", "");
			String openid = PreferenceUtils.getPrefString(context, "openid", "");
			String nickname = PreferenceUtils.getPrefString(context, "nickname", "");
			String avatar = PreferenceUtils.getPrefString(context, "small_avatar", "");
			params.add(new Param("openid", openid));
			params.add(new Param("unionid", unionid));
			params.add(new Param("nickname", nickname));
			params.add(new Param("avatar", avatar));
			params.add(new Param("logintype", "1"));
		} else {
			params.add(new Param("username", username));
			// The stored password is already the encrypted form the server takes.
			params.add(new Param("passwd", password));
		}
		// The JPush registration id is sent under the name token, next to the device model, OS
		// level and app version.
		params.add(new Param("token", JPushInterface.getRegistrationID(context)));
		params.add(new Param("downfrom", channel));
		params.add(new Param("os", "android"));
		params.add(new Param("sdkversion", "" + android.os.Build.VERSION.SDK_INT));
		params.add(new Param("model", SystemUtils.getDeviceName(context)));
		params.add(new Param("version", SystemUtils.getVersionName(context)));

		// Params pass through getSortParams before posting. The call is asynchronous, so this
		// method returns at once, and a network error changes nothing and shows nothing.
		BcjmHttp.postAsyn(HttpUrls.LoginUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				try {
					// Result 1 is success. All five profile fields are read before any is stored,
					// so a missing field throws inside the try and nothing is saved.
					if (response.getResult() == 1) {
						final String uid = response.getData().get("uid").getAsString();
						final String smallavatar = response.getData().get("smallavatar").getAsString();
						final String name = response.getData().get("name").getAsString();
						final String sex = response.getData().get("sex").getAsString();
						final String token = response.getData().get("token").getAsString();
						PreferenceUtils.setPrefString(context, "uid", uid);
						PreferenceUtils.setPrefString(context, "nickname", name);
						PreferenceUtils.setPrefString(context, "small_avatar", smallavatar);
						PreferenceUtils.setPrefString(context, "user_sex", sex);
						PreferenceUtils.setPrefString(context, "login_token", token);
						// binded is read after the stores. A response without it keeps the saved
						// profile but neither opens the binding screen nor starts the messaging
						// login.
						String binded = response.getData().get("binded").getAsString();
						// Any value other than "1" counts as unbound.
						if (!"1".equals(binded)) {
							ToastUtil.toastL(context, "请先绑定手机号");
							context.startActivity(new Intent(context, UnionLoginActivity.class));
						} else {
							loginXmpp();
						}
					} else {
						// On a refused login the user sees the server's message, cleanLoginMsg
						// runs on the application, and XmppService is stopped so the messaging
						// service does not keep running.
						ToastUtil.toastL(context, response.getError().getMsg());
						MyApplication.getApplication().cleanLoginMsg();
						Intent intent = new Intent(context, XmppService.class);
						context.stopService(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Static and built on the application context, so it needs no instance. It sends whatever uid
	 * and token the application object returns at call time, so it only makes sense after those
	 * have been set by a successful login.
	 */
	public static void loginXmpp() {
		Logger.d("lx", "xmpp登录");
		XmppData data = new XmppData(HttpUrls.BaseImUrl, HttpUrls.IMPort, "ai", 50);
		data.setUsername(MyApplication.getApplication().getUid());
		data.setToken(MyApplication.getApplication().getToken());
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSdkVersion(android.os.Build.VERSION.SDK_INT + "");
		deviceInfo.setOS("android");
		deviceInfo.setClientLanguage("zh-rCN");
		deviceInfo.setClientVersion(SystemUtils.getVersionCode(MyApplication.getApplication()) + "");
		deviceInfo.setDeviceModel(SystemUtils.getDeviceName(MyApplication.getApplication()));
		String channel = "";
		try {
			ApplicationInfo appInfo = MyApplication.getApplication().getPackageManager().getApplicationInfo(MyApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Same UMENG_CHANNEL lookup as the HTTP login; an empty string is sent when the lookup
		// fails.
		deviceInfo.setDownloadSource(channel);
		deviceInfo.setIMEI(SystemUtils.getIMEI(MyApplication.getApplication()));
		// The login token also serves as the device uuid.
		deviceInfo.setUuid(MyApplication.getApplication().getToken());
		data.setDevInfo(deviceInfo);
		XmppMSGManager.getInstence().xmppLogin(MyApplication.getApplication(), data);
		// After the messaging login is started, every notification this app has posted is
		// cancelled.
		NotificationManager nManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancelAll();
	}

	/**
	 * Posts the same third-party form that loginByPhone builds when isThird is true, to the same
	 * URL. On success it only stores uid and updates the application's user bean; it saves no
	 * other profile field and starts no messaging login.
	 */
	public void loginByWx() {
		List<Param> params = new ArrayList<>();
		String channel = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String unionid = PreferenceUtils.getPrefString(context, "unionid", "");
		String nickname = PreferenceUtils.getPrefString(context, "nickname", "");
		String avatar = PreferenceUtils.getPrefString(context, "small_avatar", "");
		params.add(new Param("openid", PreferenceUtils.getPrefString(context, "openid", "")));
		params.add(new Param("unionid", unionid));
		params.add(new Param("nickname", nickname));
		params.add(new Param("avatar", avatar));
		params.add(new Param("logintype", "1"));
		params.add(new Param("token", JPushInterface.getRegistrationID(context)));
		params.add(new Param("downfrom", channel));
		params.add(new Param("os", "android"));
		params.add(new Param("sdkversion", "" + android.os.Build.VERSION.SDK_INT));
		params.add(new Param("model", SystemUtils.getDeviceName(context)));
		params.add(new Param("version", SystemUtils.getVersionName(context)));
		BcjmHttp.postAsyn(HttpUrls.LoginUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(context, "登录失败！");
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				if (response.getResult() == 1) {
					String uid = response.getData().get("uid").getAsString();
					PreferenceUtils.setPrefString(context, "uid", uid);
					MyApplication.getApplication().getUserBean().setUid(uid);
				} else {
					String errMsg = response.getError().getMsg();
					ToastUtil.toasts(context, errMsg);
					Intent intent = new Intent(context, LoginActivity.class);
					// CLEAR_TOP removes activities above an existing LoginActivity, and NEW_TASK
					// lets startActivity work when the stored context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// The current screen is finished only when the stored context is an Activity,
					// so an application context just starts LoginActivity.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Asks the remote app service whether this app may run and acts on the returned code. If the
	 * request fails, or code is missing or not a number, code stays 0 and matches no case, so
	 * nothing happens.
	 */
	public static void checkAppEnable(final Activity activity) {
		List<Param> params = new ArrayList<>();
		params.add(new Param("app", "meikemeizu"));
		BcjmHttp.getAsyn("http://www.app-service.example:8080/MediaServer/service/AppService", params, new ResultCallback<JsonObject>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(JsonObject response) {
				int code = 0;
				String msg = null;
				try {
					code = response.get("code").getAsInt();
					msg = response.get("msg").getAsString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (code) {
				case 1:// 仅提示消息
					ToastUtil.toastL(activity, msg);
					break;
				case 2:// 可关闭的提示框
					// Code 2 shows a dialog whose single button only dismisses it, so the app
					// keeps running.
					AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.show();
					break;
				case 3:// 确认后退出程序
					// Code 3 shows a dialog that cannot be cancelled, so back or outside taps do
					// not close it; its button is the only way out and quits the app.
					AlertDialog dialog2 = new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.getInstance().quitApp();
						}
					}).create();
					dialog2.show();
					break;
				}
			}
		});
	}

	/**
	 * 上传app信息
	 */
	public static void upLoadAppInfo(Activity activity) {
		// Sends the push id, channel and device details without any credentials. The outcome is
		// only logged, and nothing is stored.
		String channel = "";
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<Param> params = new ArrayList<>();
		params.add(new Param("token", JPushInterface.getRegistrationID(activity)));
		params.add(new Param("sdkversion", "" + android.os.Build.VERSION.SDK_INT));
		params.add(new Param("downfrom", channel));
		params.add(new Param("os", "android"));
		params.add(new Param("model", SystemUtils.getDeviceName(activity)));
		params.add(new Param("version", SystemUtils.getVersionName(activity)));
		BcjmHttp.postAsyn(HttpUrls.uploadAppInfo, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				Logger.d(TAG, "上传app信息失败");
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				if (response.getResult() == 1) {
					Logger.d(TAG, "上传app信息成功");
				} else {
					Logger.d(TAG, "上传app信息失败");
				}
			}
		});
	}

	/**
	 * 上传GPS信息
	 */
	public static void uploadGPS(Context context, double lat, double lng) {
		// Coordinates are sent as Java's decimal string form of the double; for example 31.2
		// becomes "31.2". The result is only logged.
		List<Param> params = new ArrayList<>();
		params.add(new Param("lng", lng + ""));
		params.add(new Param("lat", lat + ""));
		BcjmHttp.postAsyn(HttpUrls.uploadGPS, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<String>>() {
			@Override
			public void onError(Request request, Exception e) {
				Logger.d(TAG, "上传GPS信息失败");
			}

			@Override
			public void onResponse(ResultBean<String> response) {
				if (response.getResult() == 1) {
					Logger.d(TAG, "上传GPS信息成功");
				} else {
					Logger.d(TAG, "上传GPS信息失败");
				}
			}
		});
	}

	/**
	 * Only the openid is sent, without the device fields the other logins add. An empty or null
	 * openId sends nothing.
	 */
	public void loginByQq(final String openId) {

		if (!TextUtils.isEmpty(openId)) {
			List<Param> params = new ArrayList<>();
			params.add(new Param("openid", openId));
			BcjmHttp.postAsyn(HttpUrls.LoginUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
				@Override
				public void onError(Request request, Exception e) {
					ToastUtil.toasts(context, "登录失败！");
				}

				@Override
				public void onResponse(ResultBean<JsonObject> response) {
					if (response.getResult() == 1) {
						JsonObject object = response.getData();
						String uid = object.get("uid").getAsString();
						// vcard is read and discarded. A missing or non-numeric vcard throws here,
						// before uid is stored.
						object.get("vcard").getAsInt();
						PreferenceUtils.setPrefString(context, "uid", uid);
					} else {
						// On failure this follows the same path as loginByWx: show the server
						// message, reopen LoginActivity and finish an Activity context.
						String errMsg = response.getError().getMsg();
						ToastUtil.toasts(context, errMsg);
						Intent intent = new Intent(context, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// No request is sent unless the application reports a logged-in state.
		if (MyApplication.getApplication().isLogined()) {
			List<Param> params = new ArrayList<>();
			BcjmHttp.postAsyn(HttpUrls.getShortVCardUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
				@Override
				public void onError(Request request, Exception e) {
					Logger.e(TAG, "获取个人信息失败:" + e.getMessage());
				}

				@Override
				public void onResponse(ResultBean<JsonObject> response) {
					if (response.getResult() == 1) {
						if (response.getData() != null) {
							// Gson maps the whole data object onto UserBean; the bean then
							// replaces the application's user bean.
							UserBean userBean = new Gson().fromJson(response.getData(), UserBean.class);
							if (userBean != null) {
								MyApplication.getApplication().setUserBean(userBean);
								// The same preference keys that loginByPhone writes are used, so
								// both paths keep the saved profile in one place.
								PreferenceUtils.setPrefString(context, "uid", userBean.getUid());
								PreferenceUtils.setPrefString(context, "nickname", userBean.getName());
								PreferenceUtils.setPrefString(context, "small_avatar", userBean.getSmallavatar());
								PreferenceUtils.setPrefString(context, "user_sex", userBean.getSex());
							}
						}
					} else {
						// A failed result without an error object is silently dropped.
						if (response.getError() != null) {
							Logger.e(TAG, "获取个人资料失败:" + response.getError().getMsg());
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * 获取分享地址
	 */
	public void getShareUrl() {
		List<Param> params = new ArrayList<>();
		// With result 1 and non-null data, the ShareBean is handed to the application. Other
		// outcomes are only logged, and the try keeps an exception from a malformed response from
		// escaping the callback.
		BcjmHttp.postAsyn(HttpUrls.shareUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<ShareBean>>() {
			@Override
			public void onError(Request request, Exception e) {
				Logger.e(TAG, "获取分享地址失败:" + e.getMessage());
			}

			@Override
			public void onResponse(ResultBean<ShareBean> response) {
				try {
					if (response.getResult() == 1) {
						if (response.getData() != null) {
							MyApplication.getApplication().setShareBean(response.getData());
						}
					} else {
						if (response.getError() != null) {
							Logger.e(TAG, "获取分享地址失败:" + response.getError().getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * 成为下级
	 */
	public void becomeSub(final String pid) {
		// pid is sent as given; it is final so the success toast can show it.
		List<Param> params = new ArrayList<>();
		params.add(new Param("pid", pid));
		BcjmHttp.postAsyn(HttpUrls.becomSubUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				Logger.e(TAG, "成为下级失败:" + e.getMessage());
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				try {
					if (response.getResult() == 1) {
						Logger.d(TAG, "成为下级成功");
						// The toast is skipped when the context is null or a LoginActivity.
						// Because the context is the latest one passed to getInstance, this check
						// looks at the context current when the response arrives.
						if (context != null && !(context instanceof LoginActivity)) {
							ToastUtil.toasts(context, String.format("已成为%s下级", pid));
						}
					} else {
						if (response.getError() != null) {
							Logger.e(TAG, "成为下级失败:" + response.getError().getMsg());
							// A failed result without an error object is neither logged nor shown.
							if (context != null && !(context instanceof LoginActivity)) {
								ToastUtil.toasts(context, response.getError().getMsg());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}
}
