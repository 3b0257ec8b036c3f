/*
 * Stores a card that carries a block message and checks that starting the app warns that the
 * default payment changed. It then follows the dialog into the card list and the card's detail
 * screen, and removes the card there. After removal the stub server holds no cards and cash is the
 * default. Because the list was opened from the dialog without the MY_CARDS extra, choosing cash
 * returns to the home screen. shows() polls the visible text for at most 20 s.
 */
package com.landavo.base.v5.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.payment.cardlist.PaymentCardListActivity;
import com.landavo.base.v5.activity.user.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayCardTest {
    @Test
    public void blockedCardIsShownAndRemoved() {
        AppHost.startServer();
        String email = AppHost.storeAccount(true);
        // The last argument is the block message; the other tests pass an empty one for a usable
        // card.
        StubServer.addCard(email, "4111111111111111", "Work", "Auto", "Card reported stolen");
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.waitFor(CenteredHomeScreen.class, 30000);
        // The failure message includes the front screen and its texts, so a failure shows where
        // the app stopped.
        assertTrue(host.front() + host.texts(), shows(host, "Default Payment Changed | Card reported stolen"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(PaymentCardListActivity.class, 10000);
        assertTrue(shows(host, "Work | *** 1111"));
        RecyclerView rv = host.front().findViewById(R.id.rv);
        // Clicking the card's name opens its detail screen, which shows the block message, the
        // nickname and the masked number.
        rv.getChildAt(0).findViewById(R.id.card_list_row_name).performClick();
        host.waitFor(DisplayCard.class, 10000);
        assertTrue(shows(host, "Card reported stolen | Work | **** **** **** 1111"));
        host.front().findViewById(R.id.act_display_card_btn_remove_card).performClick();
        // Gives the confirmation dialog time to show, so that getLatestDialog returns it and not
        // the earlier warning.
        host.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(PaymentCardListActivity.class, 10000);
        assertTrue(shows(host, "Cash / Eftpos | Default"));
        // The stub server returns the cards as a JSON array, which is empty once the only card is
        // removed.
        assertEquals("[]", StubServer.cards(email));
        // choice mode: cash goes back to the home screen
        host.front().findViewById(R.id.card_list_row_cash).performClick();
        assertTrue(host.waitFor(CenteredHomeScreen.class, 10000) instanceof CenteredHomeScreen);
    }

    /** Settles until the front screen or a dialog shows text, at most 20 s. */
    private static boolean shows(AppHost host, String text) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !host.texts().contains(text); ) {
            host.settle(200);
        }
        return host.texts().contains(text);
    }
}
