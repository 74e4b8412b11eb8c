/*
 * Keeps one shared AMap location client that reports positions every 4000 ms in high-accuracy mode
 * and passes each result on to registered listeners. getInstance creates the instance on its first
 * call, and init builds the client, its options and the internal callback. Each callback with a
 * zero error code stores the location here and in MyApplication. Every non-null result, whether
 * success or failure, is forwarded to a copy of the listener list. startLocation and stopLocation
 * drive the client, and onDestroy releases it and clears the singleton so the next getInstance
 * builds a fresh one.
 */
package com.garmenia.amap;

import android.app.Activity;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.normelor.base.util.Logger;
import com.garmenia.caifuquan.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {
    private static LocationUtil locationUtil;
    private static final String TAG = LocationUtil.class.getSimpleName();
    private Context context;
    private AMapLocationClientOption mLocationOption = null;
    //声明mlocationClient对象
    private AMapLocationClient mlocationClient = null;
    /**
     * Holds the last successful fix. Until one arrives it is an empty location object, and
     * onDestroy sets it to null.
     */
    public AMapLocation aMapLocation = new AMapLocation("-");
    private List<AMapLocationListener> locationListeners;


    private LocationUtil(Context context) {
        init(context);
    }

    /**
     * synchronized so that concurrent first calls create only one instance. The context of the
     * first caller is the one kept for the client.
     */
    public static synchronized LocationUtil getInstance(Activity context) {
        if (locationUtil == null) {
            locationUtil = new LocationUtil(context);
        }
        return locationUtil;
    }

    private void init(Context context) {
        this.context = context;
        locationListeners = new ArrayList<>();
        //初始化定位
        mlocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(aMapLocationListener);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //定位间隔，单位是毫秒
        mLocationOption.setInterval(4000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
    }

    public void addLocationListener(AMapLocationListener locationListener) {
        // Ignores duplicates, and does nothing after onDestroy because the list is then null.
        if (locationListeners != null && !locationListeners.contains(locationListener)) {
            locationListeners.add(locationListener);
        }
    }

    public void removeLocationListener(AMapLocationListener locationListener) {
        // Also does nothing after onDestroy; removing a listener that was never registered changes
        // nothing.
        if (locationListeners != null && locationListeners.size() > 0) {
            locationListeners.remove(locationListener);
        }
    }

    //声明定位回调监听器
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means success. Failures are only logged here but are still
                // forwarded, so listeners have to check the code themselves.
                if (amapLocation.getErrorCode() == 0) {
                    aMapLocation = amapLocation;
                    MyApplication.getApplication().setaMapLocation(amapLocation);
                    //定位成功回调信息，设置相关消息
                    Logger.d(TAG, "location:" + amapLocation.getLatitude() + "--" + amapLocation.getLongitude());
                } else {
                    //记录错误码和错误信息
                    Logger.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
                // Iterating over a copy lets a listener add or remove listeners during its
                // callback without disturbing this loop.
                for (AMapLocationListener locationListener : new ArrayList<>(locationListeners)) {
                    if (locationListener != null) {
                        locationListener.onLocationChanged(amapLocation);
                    }
                }
            }
        }
    };


    //定位方法
    public void startLocation() {
        if (mlocationClient != null) {
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    //停止定位
    public void stopLocation() {
        if (mlocationClient != null) {
            // 停止定位
            mlocationClient.stopLocation();
        }
    }

    //销毁定位
    public void onDestroy() {
        // Stops the client only if it is running, then destroys it.
        if (mlocationClient != null && mlocationClient.isStarted()){
            stopLocation();
        }
        if (mlocationClient!= null){
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        mLocationOption = null;
        aMapLocation = null;
        // Clearing the static reference lets a later getInstance build a new client. On this
        // instance, start, stop and listener changes become no-ops because the client and the list
        // are gone.
        locationUtil = null;
        this.locationListeners = null;
    }
}
