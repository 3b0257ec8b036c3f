/*
 * Changes a confirmed booking from its details screen and checks both what the screen shows and
 * what the stub server then holds. The driver note goes through DriverNotesActivity. Payment is
 * switched to cash and then back to a card that was saved after booking.
 */
package com.landavo.base.v5.activity.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.BookingTest;
import com.landavo.base.v5.activity.booking.homescreen.DriverNotesActivity;
import com.landavo.base.v5.activity.payment.cardlist.PaymentCardListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingChangesTest {
    @Test
    public void noteForTheDriver() throws Exception {
        // booked() returns with WhereIsMyCabWithConfirmedActivity in front, so the notes button is
        // looked up on that screen.
        AppHost host = BookingTest.booked();
        host.front().findViewById(R.id.n_my_booking_details_notes_btn).performClick();
        Activity notes = host.waitFor(DriverNotesActivity.class, 5000);
        ((EditText) notes.findViewById(R.id.driver_note_editText)).setText("Blue door");
        // The add action on the notes screen saves the note and returns to the booking screen.
        shadowOf(notes).clickMenuItem(R.id.action_add);
        host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 5000);
        host.settle(3000);
        assertTrue(host.texts().contains("Blue door"));
        // The note is expected as the remark on the first pickup location of the server's copy of
        // the booking.
        assertEquals("Blue door", booking().puLocations.get(0).remark);
    }

    @Test
    public void payByCashThenCard() throws Exception {
        AppHost host = BookingTest.booked();
        // The card is saved through the API after booking, so the app only sees it when the card
        // list loads.
        String cardId = BookingTest.saveCard();
        StubServer.advance(-60); // the server's clock held back: the booking stays dispatching through both changes

        // cash first: the list then saves the card as not the default, so choosing it sets it again
        choose(host, R.id.card_list_row_cash);
        assertTrue(host.texts().contains("Cash or card in the taxi"));
        assertEquals("Cash", booking().paymentCardId);
        choose(host, R.id.card_list_row_name);
        assertTrue(host.texts().contains("Paid in the app with your card"));
        assertEquals(cardId, booking().paymentCardId);
    }

    /**
     * Opens the payment list from the booking details, taps the given row, and waits for the
     * booking screen to come back.
     */
    private static void choose(AppHost host, int id) {
        host.front().findViewById(R.id.n_my_booking_details_payment_btn).performClick();
        Activity list = host.waitFor(PaymentCardListActivity.class, 5000);
        host.settle(2000);
        RecyclerView cards = list.findViewById(R.id.rv);
        (id == R.id.card_list_row_cash ? list.getWindow().getDecorView() : cards.getChildAt(0)).findViewById(id).performClick();
        host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 8000);
        // The settle gives the payment change time to reach the server before the caller reads the
        // booking back.
        host.settle(4000);
    }

    private static BccBooking booking() throws Exception {
        return BookingTest.booking();
    }
}
