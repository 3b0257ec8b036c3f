package com.landavo.base.v5.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.landavo.base.v5.analytics.AppEventLogger;

/**
 * Started after sign-in, sign-out and booking changes; runs UpdateStatusWidgetJob, whose task
 * finishes on its own, and stops at once.
 */
public class UpdateStatusWidgetService extends Service {

    private Handler stopHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new UpdateStatusWidgetJob(this, new AppEventLogger(), stopHandler).doService();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
