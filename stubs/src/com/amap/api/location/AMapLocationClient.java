// Stand-in for the AMap location device: while started, delivers on the main thread every interval the position in system properties stub.location.lat / stub.location.lon, else error 12.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            handler.postDelayed(this, option.interval);
            if (listener != null) listener.onLocationChanged(fix());
        }
    };

    /**
     * The context is ignored here, while the AMap SDK's client needs it to locate through the
     * device, so every fix comes from the system properties.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation fix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat")));
            location.setLongitude(Double.parseDouble(System.getProperty("stub.location.lon")));
        } catch (NullPointerException | NumberFormatException e) {
            location.errorCode = 12;
            location.errorInfo = "no position: stub.location.lat / stub.location.lon not set";
        }
        return location;
    }
}
