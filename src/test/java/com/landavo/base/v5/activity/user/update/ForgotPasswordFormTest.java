/*
 * Reaches the forgot-password form from the splash login panel, with the email already typed on
 * the sign-in screen. One test checks that a reset link is sent, and the other that an empty email
 * is refused. start runs before each test, so each test gets a running server and a new host.
 * openForm adds the user, launches the app and navigates to the form. find locates views by their
 * exact text.
 */
package com.landavo.base.v5.activity.user.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.SignInFormActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.widget.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordFormTest {
    /**
     * Created anew in start, after the server, for each test.
     */
    private AppHost host;

    @Before
    public void start() {
        AppHost.startServer();
        host = new AppHost();
    }

    @Test
    public void sendsResetLink() {
        String email = "reset" + System.nanoTime() + "@example.com";
        Activity form = openForm(email);
        form.findViewById(R.id.activity_forgot_password_toolbar_submit).performClick();
        host.settle(500);
        // The confirmation shows the address the link was sent to, and its positive button leads
        // back to sign-in.
        assertTrue(host.texts().contains(email));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(SignInFormActivity.class, 10000) instanceof SignInFormActivity);
    }

    @Test
    public void emptyEmailIsRefused() {
        Activity form = openForm("");
        form.findViewById(R.id.activity_forgot_password_toolbar_submit).performClick();
        host.settle(500);
        assertTrue(host.front() instanceof ForgotPasswordForm);
        assertTrue(host.texts().contains("Please enter a valid email address"));
        // Passes when no dialog was ever shown or when the latest one is closed, so a refused
        // email must not open the confirmation.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** From the app's start: Sign in on the login panel, the email typed, then "Forgot password?". */
    private Activity openForm(String email) {
        AppHost.location(-33.8688, 151.2093);
        // The user is stored on the stub server before the launch, so the form is sent for an
        // account the server holds.
        stubserver.StubServer.addUser(email, "secret1", "Ann", "Lee", "0412345678", true);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        // settle gives the splash screen time to show its login panel before it is searched for
        // "Sign in".
        host.settle(4000);
        find(host.front().getWindow().getDecorView(), "Sign in").performClick();
        Activity signIn = host.waitFor(SignInFormActivity.class, 5000);
        ((CustomEditText) signIn.findViewById(R.id.activity_sign_in_container_email)).setText(email);
        find(signIn.getWindow().getDecorView(), "Forgot password?").performClick();
        return host.waitFor(ForgotPasswordForm.class, 5000);
    }

    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence, so styled text with the same characters
        // matches too. The search is depth-first and returns the first match, or null when no view
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
