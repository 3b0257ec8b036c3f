/*
 * Finishes a trip by moving the stub server's clock on, then opens trip history from the side menu
 * and the trip's row to reach its summary. An unpaid trip shows its details and starts no receipt
 * task. A trip marked paid in the stub billing shows the card and a finished receipt task. The
 * first test also relaunches the summary and pauses and resumes it, then checks that its requests
 * still fill the screen.
 */
package com.landavo.base.v5.activity.booking.bookinghistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.BookingTest;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubBilling;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {
    @Test
    public void pastTripAndItsSummary() throws Exception {
        // No card is saved, so the trip stays unpaid.
        AppHost host = finishedTrip(false);
        BccBooking trip = BookingTest.booking();
        Activity summary = openSummary(host, trip);
        String texts = host.texts();
        // The summary has to show the request number, both addresses and the car number taken from
        // the server's booking, plus a time written with " at ".
        assertTrue(texts, texts.contains("Request #" + trip.dispatchBookingID) && texts.contains("188 Pitt St")
                && texts.contains("Bondi Beach") && texts.contains(trip.carNumber) && texts.contains(" at "));
        assertTrue(((TextView) summary.findViewById(R.id.act_bkg_summary_driver_tv_name)).getText().length() > 0);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.act_bkg_summary_rb_driver_rating).getVisibility());
        assertNull(ReflectionHelpers.getField(summary, "getReceiptTask")); // unpaid: no receipt
        // left while its requests run and back at once: they still fill the screen
        summary = host.launch(summary.getIntent());
        // The freshly launched summary is paused and resumed while its requests are still running,
        // which is the case the next check is about.
        host.pauseAndResume();
        host.settle(3000);
        assertTrue(((TextView) summary.findViewById(R.id.act_bkg_summary_driver_tv_name)).getText().length() > 0);
    }

    @Test
    public void paidTripShowsReceipt() throws Exception {
        AppHost host = finishedTrip(true);
        // The trip is marked paid before the summary opens, so the summary sees it as paid when it
        // loads.
        StubBilling.setPaid(StubServer.lastBookingId(), true);
        Activity summary = openSummary(host, BookingTest.booking());
        // The saved test card's name and its last four digits: 4111111111111111 ends in 1111,
        // shown as ****1111.
        assertTrue(host.texts(), host.texts().contains("Ann | ****1111"));
        AsyncTask<?, ?, ?> receipt = ReflectionHelpers.getField(summary, "getReceiptTask");
        assertEquals(AsyncTask.Status.FINISHED, receipt.getStatus());
        // Any dialog that was shown must be closed by now, so a progress dialog left open would
        // fail this check.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * booked(withCard) books now. An hour of server time then ends the trip, and the settle lets
     * the home screen finish loading.
     */
    private static AppHost finishedTrip(boolean withCard) throws Exception {
        AppHost host = BookingTest.booked(withCard);
        StubServer.advance(3600);
        host.waitFor(CenteredHomeScreen.class, 10000);
        host.settle(3000);
        return host;
    }

    /** Trip history from the side menu, then the trip's row. */
    private static Activity openSummary(AppHost host, BccBooking trip) {
        BaseDrawerAppCompatActivity home = (BaseDrawerAppCompatActivity) host.front();
        NavigationView menu = home.findViewById(R.id.nav_view);
        // The menu item is passed straight to the activity's handler, as a tap would, without
        // opening the drawer.
        home.onNavigationItemSelected(menu.getMenu().findItem(3));
        Activity list = host.waitFor(BookingHistoryActivity.class, 5000);
        host.settle(3000);
        View row = ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0);
        // The first row must be this trip, shown as "# " followed by its dispatch booking id.
        assertEquals("# " + trip.dispatchBookingID, ((TextView) row.findViewById(R.id.item_history_bookingID)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.item_history_fare)).getText().toString().startsWith("$"));
        // The booking id text is tapped to open that row's summary.
        row.findViewById(R.id.item_history_bookingID).performClick();
        Activity summary = host.waitFor(BookingSummary.class, 5000);
        host.settle(5000);
        return summary;
    }
}
