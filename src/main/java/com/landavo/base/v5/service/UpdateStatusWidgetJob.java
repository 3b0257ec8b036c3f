package com.landavo.base.v5.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RemoteViews;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.base.v5.BookingStatusWidget;
import com.landavo.base.v5.R;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

/**
 * Refreshes the booking status widget: fetches the active bookings from the server, puts the status
 * of the first one (UNKNOWN when there is none, as when signed out) on every BookingStatusWidget and
 * logs it in the android_widget_update event. A
 * fetch that has not answered after Params.TIMEOUT_SHORT is cancelled on stopHandler.
 */
public class UpdateStatusWidgetJob {

    private Context context;
    private AppEventLogger eventLogger;
    private Handler stopHandler;
    private ActiveBookingsTask task;

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            task.cancel(true);
        }
    };

    public UpdateStatusWidgetJob(Context context, AppEventLogger eventLogger, Handler stopHandler) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.stopHandler = stopHandler;
    }

    public void doService() {
        task = new ActiveBookingsTask();
        task.execute();
        stopHandler.postDelayed(stopRunnable, Params.TIMEOUT_SHORT);
    }

    private class ActiveBookingsTask extends AsyncTask<Void, Void, ArrayList<BccBookingSummary>> {

        @Override
        protected ArrayList<BccBookingSummary> doInBackground(Void... params) {
            BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
            try {
                return client.getBookingHistorySummary(Utilities.getBccApiHeader(context), true);
            } catch (Exception e) {
                // e.g. no signed-in user or no network; nothing is logged then.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BccBookingSummary> bookings) {
            stopHandler.removeCallbacks(stopRunnable);
            DispatchStatus status = bookings == null || bookings.isEmpty() ? DispatchStatus.UNKNOWN : bookings.get(0).status;
            if (bookings != null) {
                eventLogger.setValue(status.toString(), AppEventLogger.kBookingStatus, AppEventLogger.kEventAndroidWidgetUpdate);
                AppEventLogger.logEventWithName(AppEventLogger.kEventAndroidWidgetUpdate, eventLogger.logParameters(AppEventLogger.kEventAndroidWidgetUpdate));
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_booking_status);
            views.setTextViewText(R.id.widget_booking_status_text, status.toString());
            AppWidgetManager widgets = AppWidgetManager.getInstance(context);
            widgets.updateAppWidget(widgets.getAppWidgetIds(new ComponentName(context, BookingStatusWidget.class)), views);
        }
    }
}
