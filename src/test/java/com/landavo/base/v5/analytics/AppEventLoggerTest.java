/*
 * Launches the app and checks what reaches the analytics and tracking classes. It covers the home
 * screen name, the tracker's app key from resources, a registration_start event after tapping
 * Register, and an install referrer broadcast handed to the referral receiver. Each assertion
 * reads a static field on FirebaseAnalytics, Tracker or ReferralReceiver, so it sees whatever the
 * app wrote there during this run.
 */
package com.landavo.base.v5.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.ReferralReceiver;
import com.kochava.base.Tracker;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEventLoggerTest {
    private static View find(View view, String text) {
        // Only Buttons match, so a TextView with the same text is passed over.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void screenAndEventLogsReachStandInsAndReferrerIsForwarded() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
        AppHost host = new AppHost();
        host.launch(new Intent(app, Splash.class));
        host.settle(4000);
        assertEquals("home", FirebaseAnalytics.currentScreen);
        assertEquals(app.getString(R.string.kochava_tracking_key), Tracker.appGuid);

        // The search is limited to the splash login panel, so a "Register" elsewhere on the screen
        // is not chosen.
        find(host.front().findViewById(R.id.splash_login_panel), "Register").performClick();
        host.settle(1000);
        boolean logged = false;
        // Scans every logged event, because other events may be logged before or after this one.
        for (Pair<String, ?> event : FirebaseAnalytics.loggedEvents) {
            logged |= event.first.equals("registration_start");
        }
        assertTrue(logged);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=watch"));
        host.settle(200);
        assertEquals("utm_source=watch", ReferralReceiver.referrer);
    }
}
