/*
 * Cancels a confirmed booking through the cancel button and the confirmation screen. It first
 * checks that a refused cancel shows the server's message. It also checks that after pickup the
 * same path still ends with the booking in the cancelled status, and that the app is back on the
 * home screen.
 */
package com.landavo.base.v5.activity.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.BookingTest;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.illustration.IllustrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CancelTest {
    @Test
    public void cancelledBookingIsNotResumed() throws Exception {
        AppHost host = BookingTest.booked();
        long id = StubServer.lastBookingId();
        // a refused cancel shows the server's message
        StubServer.fail("GET Booking/Cancel/\\d+", 400);
        host.front().findViewById(R.id.n_cancel_request_btn).performClick();
        host.waitFor(IllustrationActivity.class, 5000).findViewById(R.id.borderButton).performClick();
        host.settle(3000);
        assertTrue(host.texts(), host.texts().contains("Server error"));
        // This is called again with 0 before the cancel that has to succeed.
        StubServer.fail("GET Booking/Cancel/\\d+", 0);
        confirmCancel(host);
        // This is the same status the after-pickup test expects once its cancel path has finished.
        assertEquals(8, StubServer.bookingStatus(id));
        host.settle(5000);
        assertTrue(host.front() instanceof CenteredHomeScreen);
    }

    @Test
    public void afterPickupReportsWrongPickup() throws Exception {
        AppHost host = BookingTest.booked();
        long id = StubServer.lastBookingId();
        // Moving the server's clock 130 seconds on, then settling, lets the app poll the booking
        // into its post-pickup status, which is checked next.
        StubServer.advance(130);
        host.settle(5000);
        assertEquals(6, StubServer.bookingStatus(id));
        confirmCancel(host);
        // the server refuses a cancel after pickup, so only the wrong pickup report ends it
        assertEquals(8, StubServer.bookingStatus(id));
        assertTrue(host.front() instanceof CenteredHomeScreen);
    }

    /**
     * Cancel button, then the confirming button on IllustrationActivity, then up to 10 seconds for
     * the home screen.
     */
    private static void confirmCancel(AppHost host) {
        host.front().findViewById(R.id.n_cancel_request_btn).performClick();
        host.waitFor(IllustrationActivity.class, 5000).findViewById(R.id.borderButton).performClick();
        host.waitFor(CenteredHomeScreen.class, 10000);
    }
}
