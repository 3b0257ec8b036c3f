/*
 * Moves the stub server's clock forward so that a driver is assigned to a fresh booking. It then
 * checks the tracking screen's texts, call button, avatar, car marker and map gestures. A further
 * jump ends the trip, which should bring back the home screen.
 */
package com.landavo.base.v5.activity.booking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.BookingTest;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.booking.homescreen.CustomMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Test
    public void showsCarAndDriverUntilTripEnds() throws Exception {
        AppHost host = BookingTest.booked();
        // Fifteen seconds of server time, then six of real time, give the app room to poll the
        // assigned driver.
        StubServer.advance(15);
        host.settle(6000);
        Activity screen = host.front();
        String texts = host.texts();
        assertTrue(texts, texts.contains("min away") && texts.contains("Your driver is Sam K") && texts.contains("1001"));
        assertTrue(screen.findViewById(R.id.act_where_is_my_cab_iv_call_driver).isShown());
        // A non-null bitmap field on the avatar view shows that the driver's image was loaded into
        // it.
        assertNotNull(ReflectionHelpers.getField(screen.findViewById(R.id.act_where_is_my_cab_iv_driver_avatar), "mBitmap"));
        CustomMapFragment map = (CustomMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map_booking_frg);
        boolean car = false;
        // The car is matched by the marker title "1001", the same number that the texts must show.
        for (Marker m : map.getMap().getMarkers()) car |= "1001".equals(m.getTitle());
        assertTrue(car);
        assertTrue(map.getMap().getUiSettings().isScrollGesturesEnabled());
        // An hour of server time ends the trip, and waitFor then follows the app back to the home
        // screen.
        StubServer.advance(3600);
        assertTrue(host.waitFor(CenteredHomeScreen.class, 10000) instanceof CenteredHomeScreen);
    }
}
