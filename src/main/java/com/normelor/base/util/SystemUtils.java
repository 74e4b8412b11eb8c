package com.normelor.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.normelor.base.BaseApplication;

import java.util.UUID;

public class SystemUtils {

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The telephony device id, or "" when the device or the permissions do not give one. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A stable id of this install: ANDROID_ID, or, when the system gives none, a random id kept in
     * the preferences.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtils.getPrefString(context, "device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.setPrefString(context, "device_id", id);
            }
        }
        return id;
    }

    /** True when some activity of this app is resumed. */
    public static boolean isAppOnForeground(Context context) {
        return BaseApplication.getInstance() != null && BaseApplication.getInstance().getResumedActivity() != null;
    }

    /** True when the resumed activity of this app has the given fully qualified class name. */
    public static boolean isActivityForeground(Context context, String className) {
        if (BaseApplication.getInstance() == null) {
            return false;
        }
        Activity resumed = BaseApplication.getInstance().getResumedActivity();
        return resumed != null && resumed.getClass().getName().equals(className);
    }
}
