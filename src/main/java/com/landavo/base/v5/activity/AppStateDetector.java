package com.landavo.base.v5.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground by counting its started activities.
 */
public class AppStateDetector implements Application.ActivityLifecycleCallbacks {

    private static AppStateDetector instance;
    private int startedActivities;

    /**
     * Made once by the application; null from getInstance until then.
     */
    public static AppStateDetector register(Application application) {
        instance = new AppStateDetector();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static AppStateDetector getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
