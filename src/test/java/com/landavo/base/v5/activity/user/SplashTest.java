package com.landavo.base.v5.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void freshInstallShowsLoginPanel() {
        AppHost.startServer();
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.settle(4000);
        assertTrue(host.front() instanceof Splash);
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.splash_login_panel).getVisibility());
        assertTrue(host.texts().contains("Sign in"));
    }
}
