package com.normelor.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application: keeps the static instance, tracks the live and the resumed activities through
 * the lifecycle callbacks, and sets up universal-image-loader.
 */
public class BaseApplication extends Application {

    public static BaseApplication application;
    protected final String TAG = getClass().getSimpleName();

    private final List<Activity> activities = new ArrayList<Activity>();
    private Activity resumedActivity;

    public static BaseApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** Colour resource used to tint the status bar of the base activities. */
    public int getBackgroundColor() {
        return R.color.black;
    }

    /** The activity of this app that is resumed now, or null when none is. */
    public Activity getResumedActivity() {
        return resumedActivity;
    }

    public void finishAllActis() {
        // A copy, because finishing may remove activities from the list through the callbacks.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void quitApp() {
        finishAllActis();
        Process.killProcess(Process.myPid());
    }
}
