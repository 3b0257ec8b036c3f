/*
 * Signs in with a stored account, opens the Win entry from the home screen's side menu, sends a
 * codeword and checks that the notification panel appears with the entry confirmation. The server,
 * account and location are set up before the launch so that the start ends on the home screen,
 * which the 15-second wait then picks up.
 */
package com.landavo.base.v5.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;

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
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        BaseDrawerAppCompatActivity home = (BaseDrawerAppCompatActivity) host.waitFor(CenteredHomeScreen.class, 15000);
        host.settle(3000); // the drawer, then its menu, join the home screen a second apart
        // Item id 4 is looked up by id, not by position. The title check on the next line catches
        // a menu whose ids have moved.
        MenuItem item = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(4);
        assertEquals("Win", item.getTitle().toString());
        // Calls the activity's selection handler directly, so the drawer never has to be opened or
        // tapped.
        home.onNavigationItemSelected(item);
        Activity win = host.waitFor(WinPage.class, 5000);
        ((EditText) win.findViewById(R.id.text_codeword)).setText("sunshine");
        win.findViewById(R.id.act_app_win_btn_submit).performClick();
        // Polls for up to 50 rounds of settle(100) and stops as soon as the panel is visible. The
        // assertion below therefore fails only when the panel stays hidden for all those rounds.
        for (int i = 0; i < 50 && win.findViewById(R.id.notification_panel).getVisibility() != View.VISIBLE; i++) {
            host.settle(100);
        }
        assertEquals(View.VISIBLE, win.findViewById(R.id.notification_panel).getVisibility());
        assertTrue(host.texts().contains("Good luck! | Your entry has been received."));
    }
}
