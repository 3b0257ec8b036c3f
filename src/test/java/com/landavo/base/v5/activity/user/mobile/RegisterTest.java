/*
 * Drives sign-up against the stub server from the splash screen through mobile number, SMS code,
 * names and email with password. One test follows the full path to the home screen, and the other
 * checks that an email the server already holds is refused. toCreateAccount brings a new launch up
 * to the CreateAccount screen, and submitAccount fills and sends that form. click finds a view by
 * its visible text and taps it. The host field is shared by the helpers and the test method that
 * calls them.
 */
package com.landavo.base.v5.activity.user.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.legal.PrivatePolicyActivity;
import com.landavo.base.v5.activity.payment.AddCard;
import com.landavo.base.v5.activity.payment.TermsAndConditionsActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.activity.user.VerifyMobileNoActivity;
import com.landavo.base.v5.activity.user.countrycodes.CountriesListActivity;
import com.landavo.base.v5.activity.user.signup.CreateAccount;
import com.landavo.base.v5.activity.user.signup.CreateProfile;
import com.landavo.base.v5.activity.user.subsidy.TaxiSubsidySchemeActivity;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.widget.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit builds a new instance for each test method, so each test works with its own host.
     */
    private final AppHost host = new AppHost();

    @Test
    public void registerToHomeScreen() {
        Activity a = toCreateAccount();
        // Takes every clickable span in the consent line, in text order, over a range of 0 to
        // 1000. The steps below rely on the last span opening the privacy policy and the first
        // opening the terms.
        ClickableSpan[] links = ((Spanned) ((TextView) a.findViewById(R.id.create_account_tnc_private_policy)).getText())
                .getSpans(0, 1000, ClickableSpan.class);
        links[links.length - 1].onClick(null);
        Activity policy = host.waitFor(PrivatePolicyActivity.class, 5000);
        assertEquals("Privacy Policy", ((PrivatePolicyActivity) policy).getSupportActionBar().getTitle());
        shadowOf(policy).clickMenuItem(android.R.id.home);
        // `a` is fetched again from the host after each return, so later steps act on the activity
        // now in front.
        a = host.waitFor(CreateAccount.class, 5000);
        links[0].onClick(null); // the terms, before any account exists
        Activity terms = host.waitFor(TermsAndConditionsActivity.class, 10000);
        // Checks the address handed to the web screen through its intent extra, without loading
        // the page.
        assertEquals("https://api.booking-service.example/terms.html", terms.getIntent().getStringExtra(BundleKey.WEB_VIEW_URL.key));
        terms.findViewById(R.id.webview_tv_decline).performClick();
        a = host.waitFor(CreateAccount.class, 5000);
        // System.nanoTime makes the address differ from run to run, so it does not meet an account
        // stored by an earlier run.
        String email = "kim" + System.nanoTime() + "@example.com";
        a = submitAccount(a, email);
        a = host.waitFor(AddCard.class, 10000);
        // Choosing to add payment later leads on to the subsidy screen.
        a.findViewById(R.id.toolbar_link_payment_later).performClick();
        a = host.waitFor(TaxiSubsidySchemeActivity.class, 5000);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(0).select();
        host.settle(2000);
        // settle gives the first tab's content time to appear. The text is then expanded with "see
        // more..." before the scheme name is tapped.
        click(a.getWindow().getDecorView(), "see more...");
        click(a.getWindow().getDecorView(), "Taxi Transport Subsidy Scheme");
        a.findViewById(R.id.activity_subsidy_scheme_done_button).performClick();
        assertTrue(host.waitFor(CenteredHomeScreen.class, 10000) instanceof CenteredHomeScreen);
        host.settle(3000); // lets the home screen's first calls finish within this test
        // Reads the signed-in user from shared preferences through the last activity's context. It
        // must hold the email typed above.
        assertEquals(email, new SharedPreferencesHelper(a).getLoggedInUserV2().contactEmail);
    }

    @Test
    public void emailAlreadyTaken() {
        String email = "taken" + System.nanoTime() + "@example.com";
        AppHost.startServer();
        // The user is added after the server starts and before the form is sent, so the server
        // already holds this email when the sign-up arrives.
        StubServer.addUser(email, "secret1", "Ann", "Lee", "0412345678", true);
        Activity a = submitAccount(toCreateAccount(), email);
        host.settle(3000);
        // The refusal shows as staying on CreateAccount with the error text and the sign-in link
        // visible.
        assertTrue(host.front() instanceof CreateAccount);
        assertTrue(host.texts().contains("This email is already registered"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.act_create_account_sign_in).getVisibility());
    }

    /** Splash, Register, country, number, SMS code and names, up to the email and password screen. */
    private Activity toCreateAccount() {
        AppHost.startServer();
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // Taps a visible "Register" on whatever screen is in front, trying up to 60 times with
        // settle(250) between tries. click returns false until such a view exists, so the loop
        // ends on the first tap that runs a listener.
        for (int i = 0; i < 60 && !click(host.front().getWindow().getDecorView(), "Register"); i++) {
            host.settle(250);
        }
        Activity a = host.waitFor(MobileNumberActivity.class, 5000);
        a.findViewById(R.id.activity_mobile_number_country_code).performClick();
        host.waitFor(CountriesListActivity.class, 5000);
        // settle lets the country list fill before the Australia row is searched for.
        host.settle(1500);
        click(host.front().getWindow().getDecorView(), "Australia");
        a = host.waitFor(MobileNumberActivity.class, 5000);
        ((CustomEditText) a.findViewById(R.id.activity_mobile_number_value)).setText("412345678");
        shadowOf(a).clickMenuItem(R.id.action_next);
        a = host.waitFor(VerifyMobileNoActivity.class, 10000);
        ((CustomEditText) a.findViewById(R.id.activity_verify_no_code_input)).setText(StubServer.lastSmsCode());
        a = host.waitFor(CreateProfile.class, 10000);
        ((CustomEditText) a.findViewById(R.id.activity_create_profile_first_name)).setText("Kim");
        ((CustomEditText) a.findViewById(R.id.activity_create_profile_last_name)).setText("Ng");
        a.findViewById(R.id.activity_create_profile_toolbar_next_button).performClick();
        return host.waitFor(CreateAccount.class, 5000);
    }

    /**
     * Types the email and the fixed password "secret12", toggles the terms switch and taps next.
     * Waiting for the resulting screen is left to the caller.
     */
    private static Activity submitAccount(Activity a, String email) {
        ((CustomEditText) a.findViewById(R.id.activity_create_account_container_email)).setText(email);
        ((CustomEditText) a.findViewById(R.id.activity_create_account_container_password)).setText("secret12");
        a.findViewById(R.id.act_create_account_switch_tnc).performClick();
        a.findViewById(R.id.activity_create_account_toolbar_next).performClick();
        return a;
    }

    /** Clicks the first visible view showing the text, or its nearest clickable parent. */
    private static boolean click(View v, String text) {
        // A hidden view ends the search for its whole subtree, so text inside a gone or invisible
        // branch never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            // Climbs to the nearest ancestor that has a click listener, stopping at a view whose
            // parent is not a View. performClick then reports whether a listener ran.
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Searches depth-first in child order, and the first match that clicks ends the
                // search.
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
