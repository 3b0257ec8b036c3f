/*
 * Signs in as a user whose only card is stored with the Manual option and accepts the terms. It
 * then checks that the update screen's button turns the card to Auto on the stub server before the
 * home screen opens. type() fills a form field through its inner TextInputLayout, and shows()
 * polls the visible text for up to 20 s of wall time.
 */
package com.landavo.base.v5.activity.onboarding;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.payment.TermsAndConditionsActivity;
import com.landavo.base.v5.activity.user.SignInFormActivity;
import com.landavo.base.v5.activity.user.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateToAutoTest {
    @Test
    public void manualCardIsUpdatedToAutoAfterSignIn() {
        AppHost.startServer();
        // nanoTime makes the address unique, so the user added here does not clash with one from
        // an earlier test on the same server.
        String email = "auto" + System.nanoTime() + "@example.com";
        StubServer.addUser(email, "secret1", "Ann", "Lee", "0412345678", false);
        StubServer.addCard(email, "4111111111111111", "Work", "Manual", "");
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.settle(4000);
        ((Splash) host.front()).signInClick(null);
        SignInFormActivity signIn = (SignInFormActivity) host.waitFor(SignInFormActivity.class, 10000);
        type(signIn, R.id.activity_sign_in_container_email, email);
        type(signIn, R.id.activity_sign_in_container_password, "secret1");
        // Lets the text changes be handled before the menu action reads the fields.
        host.settle(300);
        // A fake menu item with the action's id is passed straight to onOptionsItemSelected.
        signIn.onOptionsItemSelected(new RoboMenuItem(R.id.action_signin));
        host.waitFor(TermsAndConditionsActivity.class, 20000).findViewById(R.id.webview_tv_accept).performClick();
        assertTrue(host.waitFor(UpdateToAuto.class, 30000) instanceof UpdateToAuto);
        assertTrue(shows(host, "Update cards"));
        host.front().findViewById(R.id.act_update_to_auto_btn_update_cards).performClick();
        host.waitFor(CenteredHomeScreen.class, 60000);
        assertTrue(host.front() instanceof CenteredHomeScreen);
        // The card list the stub server returns as JSON must now carry the Auto option.
        assertTrue(StubServer.cards(email).contains("\"SecurityOption\":\"Auto\""));
    }

    /**
     * The field id names a container view; the EditText is reached through the TextInputLayout
     * inside it, and a missing layout or EditText throws.
     */
    private static void type(Activity activity, int field, String text) {
        ((TextInputLayout) activity.findViewById(field).findViewById(R.id.edit_text_input_layout)).getEditText().setText(text);
    }

    /** Settles until the front screen or a dialog shows text, at most 20 s. */
    private static boolean shows(AppHost host, String text) {
        // The deadline is measured in real time, not looper time, so a slow run gets fewer settle
        // rounds; the check after the loop decides the result.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !host.texts().contains(text); ) {
            host.settle(200);
        }
        return host.texts().contains(text);
    }
}
