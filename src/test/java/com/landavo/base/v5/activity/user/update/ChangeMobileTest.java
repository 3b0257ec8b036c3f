/*
 * Signs in with a stored account and opens My details from the side menu. It answers the password
 * prompt, then changes the mobile number and confirms the change with the SMS code the stub server
 * recorded. It checks that the SMS went to the number in international form and that My details
 * then shows the new number grouped with spaces. The password prompt is found with
 * MyDetailsActivityTest.dialog.
 */
package com.landavo.base.v5.activity.user.update;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.activity.user.VerifyMobileNoActivity;
import com.landavo.base.v5.widget.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeMobileTest {
    @Test
    public void changeNumberShowsOnMyDetails() {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        BaseDrawerAppCompatActivity home = (BaseDrawerAppCompatActivity) host.waitFor(CenteredHomeScreen.class, 15000);
        host.settle(3000); // the drawer, then its menu, join the home screen a second apart
        // Menu item id 1 is expected to open My details; the wait below fails if it opens anything
        // else.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(1));
        Activity a = host.waitFor(MyDetailsActivity.class, 10000);
        a.findViewById(R.id.act_sign_up_et_mobile).performClick(); // the phone number
        // dialog() returns the last alert dialog still showing, which here is the password prompt
        // the mobile row opened.
        AlertDialog dialog = MyDetailsActivityTest.dialog();
        ((EditText) dialog.findViewById(R.id.popup_dialog_input_box_et_input)).setText("secret1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a = host.waitFor(ChangeMobileFormActivity.class, 5000);
        ((CustomEditText) a.findViewById(R.id.activity_change_mobile_number_value)).setText("0498765432");
        a.findViewById(R.id.activity_change_mobile_toolbar_next_button).performClick();
        a = host.waitFor(VerifyMobileNoActivity.class, 10000);
        host.settle(1000);
        // Typed as 0498765432, the number is expected in the SMS with the leading 0 replaced by
        // +61.
        assertTrue(StubServer.lastSms().contains("+61498765432"));
        ((CustomEditText) a.findViewById(R.id.activity_verify_no_code_input)).setText(StubServer.lastSmsCode());
        assertTrue(host.waitFor(MyDetailsActivity.class, 10000) instanceof MyDetailsActivity);
        // Back on My details, the same number is expected grouped as "+61 498 765 432".
        assertTrue(host.texts().contains("+61 498 765 432"));
    }
}
