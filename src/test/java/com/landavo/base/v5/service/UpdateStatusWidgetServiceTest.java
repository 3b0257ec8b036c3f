/*
 * Signs in a stored account and checks two background services started from the home screen. The
 * reverse-geocode service stores the suburb and sends a local broadcast. The widget status service
 * logs the active booking's status and shows it on the widget. started drains the app's
 * started-service queue until it finds the wanted class, settling between passes. The widget test
 * books through the watch message listener, waits until the stub server holds a new booking, then
 * runs the widget service itself.
 */
package com.landavo.base.v5.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.BookingStatusWidget;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.wear.listener.MessageListenerService;

import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateStatusWidgetServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    public void signIn() {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(app, Splash.class));
        host.waitFor(CenteredHomeScreen.class, 30000);
    }


    /** The next service the app started of the given class, waiting for it. */
    private Intent started(Class<?> cls) {
        // Makes up to 600 passes with settle(50) between them. Each pass empties the queue, and
        // intents of other classes are dropped on the way, so later calls cannot find them.
        for (int i = 0; i < 600; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) {
                    return intent;
                }
            }
            host.settle(50);
        }
        // Reached only after all 600 passes end without a match.
        throw new AssertionError("not started: " + cls.getName());
    }

    @Test
    public void suburbLookupStoresSuburbAndTellsCallers() {
        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards.
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("message"));
        // The stored suburb is cleared first, so the value read below must come from this run of
        // the service.
        new SharedPreferencesHelper(app).setSuburbDetails(null);
        // The intent the app started is handed to a service built here, and handleIntent runs its
        // work in the test.
        Robolectric.buildIntentService(ReverseGeocodeIntentService.class, started(ReverseGeocodeIntentService.class)).create().handleIntent();
        host.settle(100);
        assertEquals("Sydney", new SharedPreferencesHelper(app).getSuburbDetails().suburb.name);
        assertTrue(told[0]);
    }

    @Test
    public void widgetRefreshesFromActiveBooking() {
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BookingStatusWidget.class, R.layout.widget_booking_status);
        // Empties the queue of services started so far, so the later call to started sees only
        // services started after the booking request.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start's own refresh, before there is a booking
        }
        // The last booking id before the watch request; the loop below waits until it changes.
        long before = StubServer.lastBookingId();
        MessageListenerService watch = Robolectric.buildService(MessageListenerService.class).create().get();
        // The message path carries the booking request that the listener turns into a booking.
        Wearable.deliverMessage(watch, "/createBooking?priority=1&detail=-33.8688,151.2093");
        started(UpdateStatusWidgetService.class);
        // the home screen's own refresh may come first; the booking must be on the server
        for (int i = 0; i < 600 && StubServer.lastBookingId() == before; i++) {
            host.settle(50);
        }
        // Events from earlier refreshes are cleared, so the status read below comes from this run.
        FirebaseAnalytics.loggedEvents.clear();
        // Runs the service directly with flags 0 and start id 1, independent of the start seen
        // above.
        Robolectric.buildService(UpdateStatusWidgetService.class).startCommand(0, 1);
        String status = null;
        for (int i = 0; i < 600 && status == null; i++) {
            host.settle(50);
            // Each pass keeps the status of the last matching event, and the loop stops once one
            // is found or after 600 passes.
            for (Pair<String, Bundle> event : FirebaseAnalytics.loggedEvents) {
                if (event.first.equals("android_widget_update")) {
                    status = event.second.getString("booking_status");
                }
            }
        }
        assertEquals("Dispatching", status);
        View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        // The widget view the manager holds must show the same status that was logged.
        assertEquals("Dispatching", ((TextView) shown.findViewById(R.id.widget_booking_status_text)).getText().toString());
    }
}
