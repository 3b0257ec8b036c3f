/*
 * Starts registration from Splash with a mobile number and enters a verification code chosen to
 * differ from the one the stub server last sent. It then checks that the verify screen stays in
 * front and shows the error.
 */
package com.landavo.base.v5.activity.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.mobile.MobileNumberActivity;
import com.landavo.base.v5.widget.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyMobileNoTest {
    @Test
    public void wrongCodeShowsError() {
        AppHost.startServer();
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        ViewGroup buttons = (ViewGroup) host.front().findViewById(R.id.splash_login_panel);
        // Waits up to 60 rounds of 250 for the login panel to become visible before looking for
        // its buttons.
        for (int i = 0; i < 60 && buttons.getVisibility() != View.VISIBLE; i++) {
            host.settle(250);
        }
        // Clicks each touchable Button labelled Register; if none is found, nothing is clicked.
        for (View b : buttons.getTouchables()) {
            if (b instanceof Button && ((Button) b).getText().toString().equals("Register")) {
                b.performClick();
            }
        }
        Activity a = host.waitFor(MobileNumberActivity.class, 5000);
        ((CustomEditText) a.findViewById(R.id.activity_mobile_number_value)).setText("0411222333");
        // The menu's next action sends the number and leads to the code screen.
        shadowOf(a).clickMenuItem(R.id.action_next);
        a = host.waitFor(VerifyMobileNoActivity.class, 10000);
        // Choosing between two codes guarantees a wrong one: if the last sent code is 1234, 4321
        // is used, otherwise 1234.
        String wrong = "1234".equals(stubserver.StubServer.lastSmsCode()) ? "4321" : "1234";
        ((CustomEditText) a.findViewById(R.id.activity_verify_no_code_input)).setText(wrong);
        // The code is entered without any further click, so the settle gives the screen time to
        // check it.
        host.settle(3000);
        assertTrue(host.front() instanceof VerifyMobileNoActivity);
        assertTrue(host.texts().contains("The verification code is incorrect."));
    }
}
