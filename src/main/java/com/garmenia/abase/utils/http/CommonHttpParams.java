/*
 * Builds the common parameters sent with HTTP requests: device ID, Unix time in seconds, a uid
 * from preferences where the method uses one, and a sign value. getRequestBaseParams and getParams
 * sign "time,device" with DES. getSortParamsWithoutUid instead sorts the parameters by key, joins
 * them as key=value& and signs the MD5 of that text plus the key. Each builder appends to the list
 * it is given, or to a new list when passed null, and returns it; other helpers gather handset
 * details and the app version code.
 */
package com.garmenia.abase.utils.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.normelor.base.util.DES;
import com.normelor.base.util.Logger;
import com.normelor.base.util.MD5Util;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.SystemUtils;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.caifuquan.MyApplication;
import com.zhy.http.okhttp.Param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @描述 设置公共参数
 * 
 */
public class CommonHttpParams {
	

	/**
	 * Appended as key=... only to the text hashed by getSortParamsWithoutUid, never sent as a
	 * parameter.
	 */
	private static String key = "YOUR_SIGN_KEY";

	/**
	 * Only delegates to getRequestBaseParams, so no sorting is done here.
	 */
	public static List<Param> getSortParams(List<Param> list) {
		return getRequestBaseParams(list);
	}

	public static List<Param> getRequestBaseParams(List<Param> list) {
		if (list == null) {
			list = new ArrayList<Param>();
		}
		Context mContext = MyApplication.getInstance();
		String uid = "";
		// One time string feeds both the time param and the signed text, keeping the two
		// consistent.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String deviceId = SystemUtils.getDeviceId(mContext);
		uid = PreferenceUtils.getPrefString(mContext, "uid", "");

		// uid is sent only when a non-empty value is stored.
		if (!TextUtils.isEmpty(uid)) {
			list.add(new Param("uid", uid));
		}

		list.add(new Param("device", deviceId));
		list.add(new Param("time", time));
		// If encryption throws, the list is returned without a sign entry.
		try {
			list.add(new Param("sign", DES.encryptDES(time + "," + deviceId, HttpUrls.encryptKey)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<Param> getSortParamsWithoutUid(List<Param> list) {
		if (list == null) {
			list =new ArrayList<Param>();
		}
		Context mCtx = MyApplication.getInstance();
		TelephonyManager tm = (TelephonyManager) mCtx
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceID = tm.getDeviceId();
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		list.add(new Param("device", deviceID));
		list.add(new Param("time", time));
		// Sorting runs before sign is added, so sign is excluded from the hashed text and lands
		// last. Example: a=1, b=2 plus device D and time T hash as a=1&b=2&device=D&time=T&key=...
		sortParams(list);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Param p = list.get(i);
			sb.append(p.key).append("=").append(p.value).append("&");
		}
		// Logged before the signing key is appended so the key stays out of the log
		Logger.e("getSortParams", sb.toString());
		sb.append("key=").append(key);
		list.add(new Param("sign",MD5Util
				.getMd5String(sb.toString()).toLowerCase()));
		return list;
	}

	public static List<Param> getParams(Context mCtx) {
		List<Param> mParams = new ArrayList<Param>();
		TelephonyManager tm = (TelephonyManager) mCtx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String uid = PreferenceUtils.getPrefString(mCtx, "uid", "");

		mParams.add(new Param("uid", uid));
		mParams.add(new Param("device", deviceID));
		mParams.add(new Param("time", time));
		try {
			mParams.add(new Param("sign", DES.encryptDES(time + "," + deviceID, "YOUR_KEY")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mParams;
	}

	/**
	 * 手机信息
	 */
	public static Map<String, String> getPhoneInfo(Context mThis) {
		TelephonyManager tm = (TelephonyManager) mThis
				.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> info = new HashMap<String, String>();

		String tmDevice, androidId, tmSerial;
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below cannot throw.
		tmDevice = "" + tm.getDeviceId();
		info.put("Device", tmDevice);

		tmSerial = "" + tm.getSimSerialNumber();
		info.put("Serial", tmSerial);

		androidId = ""
				+ Settings.Secure.getString(mThis.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits; the low 64 come from the device hash shifted
		// left 32 and ORed with the serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		info.put("UUID", uniqueId);
		info.put("model", android.os.Build.MODEL);// 手机型号
		info.put("sdkVersion", android.os.Build.VERSION.SDK);// SDK
		info.put("releaseVersion", android.os.Build.VERSION.RELEASE);// 系统版本

		info.put("versionCode", getVersionCode(mThis));
		return info;
	}

	private static String getVersionCode(Context mThis) {
		PackageInfo pi;
		int versionCode = 0;
		try {
			pi = mThis.getPackageManager().getPackageInfo(
					mThis.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Yields "0" when the package lookup fails.
		return versionCode + "";
	}

	public static String getHandSetInfo(Context mThis) {
		return "手机型号:" + android.os.Build.MODEL + ",SDK版本:"
				+ android.os.Build.VERSION.SDK + ",系统版本:"
				+ android.os.Build.VERSION.RELEASE + ",软件版本:"
				+ getVersionCode(mThis);
	}

	public static List<Param> sortParams(List<Param> list) {
		Collections.sort(list, new Comparator<Param>() {
			@Override
			public int compare(Param lhs, Param rhs) {
				// Plain String order, so uppercase keys sort before lowercase ones; equal keys
				// keep their order because Collections.sort is stable.
				return lhs.key.compareTo(rhs.key);
			}
		});
		return list;
	}
}
