/*
 * Opens the card list in My cards mode with two stored cards and removes the default one through
 * its row menu. It then picks the remaining card and checks that the stub server has dropped the
 * removed card and marked the other as default. The removal calls showMenu and onMenuItemClick
 * directly and answers the confirmation dialog with its positive button. shows() polls the visible
 * text for at most 20 s.
 */
package com.landavo.base.v5.activity.payment.cardlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.global.BundleKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardListActivityTest {
    @Test
    public void myCardsDeletesOneAndSetsDefault() {
        AppHost.startServer();
        String email = AppHost.storeAccount(true);
        // Added first, this card is the one listed as default.
        StubServer.addCard(email, "4111111111111111", "Work", "Auto", "");
        StubServer.addCard(email, "5555555555554444", "Home", "Auto", "");
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        Activity home = host.waitFor(CenteredHomeScreen.class, 30000);
        // as the side menu's "My cards" starts it
        home.startActivity(new Intent(home, PaymentCardListActivity.class).putExtra(BundleKey.MY_CARDS.key, true));
        PaymentCardListActivity list = (PaymentCardListActivity) host.waitFor(PaymentCardListActivity.class, 10000);
        assertTrue(shows(host, "Work | *** 1111 | Default"));
        RecyclerView rv = list.findViewById(R.id.rv);
        // Opens the first row's popup and passes it the remove item as a fake menu item.
        list.showMenu(rv.getChildAt(0).findViewById(R.id.card_list_option));
        list.onMenuItemClick(new RoboMenuItem(R.id.card_remove));
        host.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the default card is gone, cash becomes the default and the other card remains.
        assertTrue(shows(host, "Cash / Eftpos | Default | Home"));
        // After the removal the first row holds the remaining card; clicking its name makes it the
        // default.
        rv.getChildAt(0).findViewById(R.id.card_list_row_name).performClick();
        // Identity is compared, so the list must return to the same home screen instance rather
        // than start a new one.
        assertTrue(host.waitFor(CenteredHomeScreen.class, 10000) == home);
        host.settle(2000); // the home screen's booking lookup ends within this test
        String cards = StubServer.cards(email);
        assertFalse(cards.contains("Work"));
        assertTrue(cards.contains("\"CardName\":\"Home\",\"IsDefault\":true"));
    }

    /** Settles until the front screen or a dialog shows text, at most 20 s. */
    private static boolean shows(AppHost host, String text) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !host.texts().contains(text); ) {
            host.settle(200);
        }
        return host.texts().contains(text);
    }
}
