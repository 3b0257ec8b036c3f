/*
 * Opens the add-card screen from the card list and checks two paths. A card returned by the
 * scanner is saved under a nickname, and a number the screen rejects keeps the next button
 * unclickable. addCard() starts the server, stores an account and keeps its email for checking the
 * stub server's cards, then walks from the home screen through the card list's add button. shows()
 * polls the visible text for at most 20 s.
 */
package com.landavo.base.v5.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.payment.cardlist.PaymentCardListActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.global.BundleKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    private AppHost host = new AppHost();
    /**
     * Set by addCard(), so it is null until a test has called that.
     */
    private String email;

    private Activity addCard() {
        AppHost.startServer();
        email = AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        Activity home = host.waitFor(CenteredHomeScreen.class, 30000);
        // The MY_CARDS extra opens the list the way the side menu's My cards entry does.
        home.startActivity(new Intent(home, PaymentCardListActivity.class).putExtra(BundleKey.MY_CARDS.key, true));
        host.waitFor(PaymentCardListActivity.class, 10000).findViewById(R.id.fab_add_new).performClick();
        return host.waitFor(AddCard.class, 10000);
    }

    @Test
    public void scannedCardIsSaved() {
        Activity add = addCard();
        add.findViewById(R.id.add_card_scan).performClick();
        // the scanner itself needs a camera: its result comes back as Android would hand it in
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A card with a number, expiry month 12, expiry year 2030 and a security code, with the
        // last two arguments left null.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 12, 2030, "123", null, null));
        // Delivering RESULT_CARD_INFO with the scan result lets the screen fill its fields as
        // after a real scan.
        shadowOf(add).receiveResult(scan.intent, CardIOActivity.RESULT_CARD_INFO, result);
        ((EditText) add.findViewById(R.id.et_add_card_nickname)).setText("Travel");
        host.settle(300);
        add.findViewById(R.id.activity_add_card_toolbar_next).performClick();
        host.waitFor(PaymentCardListActivity.class, 20000);
        // With no other card stored, the new one is listed as the default.
        assertTrue(shows(host, "Travel | *** 1111 | Default"));
        // The stub server must have stored the card with its type and the nickname typed here.
        assertTrue(StubServer.cards(email).contains("\"CardType\":\"Visa\",\"CardName\":\"Travel\""));
    }

    @Test
    public void invalidCardNumberIsRefused() {
        Activity add = addCard();
        ((EditText) add.findViewById(R.id.et_add_card_card_number)).setText("4111111111111112");
        assertTrue(shows(host, "Invalid card number"));
        // The next button stays unclickable while the number is refused.
        assertFalse(add.findViewById(R.id.activity_add_card_toolbar_next).isClickable());
        // a whole JCB number is valid
        ((EditText) add.findViewById(R.id.et_add_card_card_number)).setText("3530111333300000");
        host.settle(300);
        // The settle gives the screen time to drop the error once the number is accepted.
        assertFalse(host.texts().contains("Invalid card number"));
    }

    /** Settles until the front screen or a dialog shows text, at most 20 s. */
    private static boolean shows(AppHost host, String text) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !host.texts().contains(text); ) {
            host.settle(200);
        }
        return host.texts().contains(text);
    }
}
