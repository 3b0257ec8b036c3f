/*
 * Drives the app from its splash screen to the home screen, then feeds a booking-accepted push
 * into the messaging service and checks the notification it posts, and finally refreshes the token
 * and checks that it reaches shared preferences. The token step depends on call order: the
 * instance-ID service only asks for a registration service to start, and the test takes that
 * request from the application's started-service queue and runs it by hand.
 */
package com.landavo.base.v5.service.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CabFirebaseMessagingServiceTest {
    @Test
    public void bookingPushShowsNotificationAndTokenRefreshStoresToken() {
        Application app = RuntimeEnvironment.getApplication();
        // The server, a stored account and a location must all be set before launch, because the
        // splash screen has to reach the home screen within the 30-second wait.
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(app, Splash.class));
        host.waitFor(CenteredHomeScreen.class, 30000);

        Map<String, String> data = new HashMap<>();
        data.put("pushMessageType", "PushOnAccepted");
        data.put("title", "Taxi on its way");
        data.put("message", "Your taxi has been accepted");
        data.put("sound", "whistle");
        data.put("bookingId", "1");
        // The service is created and called directly on this thread, so the notification already
        // exists when the next lines read it.
        Robolectric.buildService(CabFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Taxi on its way", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your taxi has been accepted", shadowOf(notification).getContentText().toString());
        // from Android O the user's sound and vibration live on the notification's channel
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        // The sound is compared as an android.resource URI built from the package and the
        // resource's numeric id, not from its name.
        assertEquals("android.resource://au.com.zero200/2131689496", channel.getSound().toString());
        assertTrue(channel.shouldVibrate());
        // shadowOf on the PendingIntent gives back the Intent it wraps, so the activity it opens
        // can be compared by class name.
        assertEquals(Splash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Robolectric.buildService(CabFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // onTokenRefresh only asks for a service to start; Robolectric records that start instead
        // of running it, so the test takes the Intent and runs the registration service itself.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CabFirebaseRegistrationService.class, registration).create().handleIntent();
        // Passes only if the registration service has written the current instance token by the
        // time handleIntent returns.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new SharedPreferencesHelper(app).getGcmToken());
    }
}
