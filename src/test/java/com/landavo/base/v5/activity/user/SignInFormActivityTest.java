/*
 * Signs in through the real screens from Splash, with users added to the stub server, and checks
 * three outcomes. A good password reaches the home screen, and a wrong one keeps the form and
 * shows the server's message. A user who has not agreed to the terms must accept them first, and
 * the server then records the agreement. account() creates the user, signIn() types into the form
 * and fires its menu action, and find() locates the Sign in button by its text.
 */
package com.landavo.base.v5.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavo.api.client.BccUserClient;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.payment.TermsAndConditionsActivity;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.widget.CustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInFormActivityTest {
    private AppHost host;

    @Before
    public void start() {
        AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void closeApp() {
        SplashTest.close();
    }

    @Test
    public void signInReachesHome() {
        // The password matches the one account() stores.
        signIn(account(true), "secret1");
        assertTrue(SplashTest.reachesHome(host));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        signIn(account(true), "wrong99");
        host.settle(3000);
        assertTrue(host.front() instanceof SignInFormActivity);
        assertTrue(host.texts().contains("The email address or password is incorrect."));
    }

    @Test
    public void termsAcceptedAreAgreedBeforeHome() throws Exception {
        signIn(account(false), "secret1");
        host.waitFor(TermsAndConditionsActivity.class, 15000).findViewById(R.id.webview_tv_accept).performClick();
        assertTrue(SplashTest.reachesHome(host));
        // Queries the stub server with the app's own client, server option and header, so the
        // check sees what the app sent.
        BccUserClient client = new BccUserClient(Utilities.getServerOption(RuntimeEnvironment.getApplication()));
        // get(0) takes the first terms entry; an empty list throws.
        assertTrue(client.getTermsAndConditions(Utilities.getBccApiHeader(RuntimeEnvironment.getApplication())).get(0).agreed);
    }

    private static String account(boolean agreedTerms) {
        // The location is set before the app starts so that the home screen has one to use.
        AppHost.location(-33.8688, 151.2093);
        String email = "signin" + System.nanoTime() + "@example.com";
        stubserver.StubServer.addUser(email, "secret1", "Ann", "Lee", "0412345678", agreedTerms);
        return email;
    }

    /** From the app's start: the login panel's Sign in, then the form and its menu action. */
    private void signIn(String email, String password) {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.settle(4000);
        // The button is found by its text; if no view matches, find returns null and the click
        // throws.
        find(host.front().getWindow().getDecorView(), "Sign in").performClick();
        Activity form = host.waitFor(SignInFormActivity.class, 5000);
        // Gives the form time to set up before text goes into its fields.
        host.settle(500);
        ((CustomEditText) form.findViewById(R.id.activity_sign_in_container_email)).setText(email);
        ((CustomEditText) form.findViewById(R.id.activity_sign_in_container_password)).setText(password);
        // clickMenuItem returns false when the item is not handled, which fails the test here.
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_signin));
    }

    /**
     * Searches depth first from view, checking each view before its children, and returns the
     * first TextView whose text has exactly the given characters, or null.
     */
    private static View find(View view, String text) {
        // contentEquals compares characters whatever CharSequence type the view holds, such as
        // styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition stops at once for views that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
