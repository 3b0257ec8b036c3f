package com.landavo.base.v5.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WinPageTest {
    @Test
    public void sendsCodewordAndShowsAnswer() {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && prefs.getLoggedInUserV2().imgUrl.isEmpty(); i++) {
            host.settle(100); // until the start has signed the account in
        }
        Activity win = host.launch(new Intent(RuntimeEnvironment.getApplication(), WinPage.class));
        ((EditText) win.findViewById(R.id.text_codeword)).setText("sunshine");
        win.findViewById(R.id.act_app_win_btn_submit).performClick();
        for (int i = 0; i < 50 && win.findViewById(R.id.notification_panel).getVisibility() != View.VISIBLE; i++) {
            host.settle(100);
        }
        assertEquals(View.VISIBLE, win.findViewById(R.id.notification_panel).getVisibility());
        assertTrue(host.texts().contains("Good luck! | Your entry has been received."));
    }
}
