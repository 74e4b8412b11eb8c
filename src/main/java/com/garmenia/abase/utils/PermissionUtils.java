package com.garmenia.abase.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks: true when granted, otherwise the permission is requested with code
 * 100 (handled by the base activities) and false is returned.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 100;

    public static boolean checkCameraPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.CAMERA);
    }

    public static boolean checkVoiceRecordPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }
}
