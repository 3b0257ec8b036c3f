/*
 * Application object that sets up crash reporting, analytics, install tracking and app-state
 * detection in onCreate, then builds the dependency graph that other classes fetch through static
 * getters. The instance, the analytics object and the component live in static fields, so their
 * getters return null until the constructor or onCreate has run.
 */
package com.landavo.base.v5.activity.core;

import android.support.multidex.MultiDexApplication;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.AppStateDetector;
import com.landavo.base.v5.di.AppComponent;
import com.landavo.base.v5.di.ContextModule;
import com.landavo.base.v5.di.DaggerAppComponent;
import com.landavo.base.v5.di.PrefModule;
import com.landavo.base.v5.di.RestModule;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

import io.fabric.sdk.android.Fabric;

public class CabsApplication extends MultiDexApplication {

    /**
     * Assigned in the constructor, so instance() already works before onCreate runs.
     */
    private static CabsApplication mInstance;
    /**
     * Starts true, and only setDirty changes it.
     */
    private boolean dirty = true;

    private static AppComponent mAppComponent;

    AppStateDetector appStateDetector;

    // FB analytics
    private static FirebaseAnalytics firebaseAnalytics;

    public static CabsApplication instance() {
        return mInstance;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public static AppComponent getAppComponent() {
        return mAppComponent;
    }

    /**
     * Writes the shared static field, so a replacement is what every later getAppComponent call
     * returns.
     */
    public void setAppComponent(AppComponent appComponent) {
        mAppComponent = appComponent;
    }

    public CabsApplication() {
        super();
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
		// Crash reporting is registered before the other setup steps, so crashes in them can be
		// reported.
		Fabric.with(this, new Crashlytics());

        // Firebase logging
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Kochava init
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid(getApplicationContext().getString(R.string.kochava_tracking_key))
                .setLogLevel(3));

         appStateDetector = AppStateDetector.register(this);

        // The component is built last, and its preference and context modules take this
        // application as their context.
        setAppComponent(DaggerAppComponent.builder()
                .restModule(new RestModule())
                .prefModule(new PrefModule(this))
                .contextModule(new ContextModule(this))
                .build());
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
