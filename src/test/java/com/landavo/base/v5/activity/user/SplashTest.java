/*
 * Starts the app at Splash under different conditions. With no account the login panel shows, and
 * with a stored account the app reaches the home screen. A failing sign-in call or a lost network
 * sends it to a retry screen whose button then gets it home. reachesHome() and close() are shared
 * with SignInFormActivityTest. Each test starts the stub server first and closes the app afterward
 * with the network off.
 */
package com.landavo.base.v5.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.illustration.IllustrationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private AppHost host;

    @Before
    public void start() {
        AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void closeApp() {
        close();
    }

    @Test
    public void freshInstallShowsLoginPanel() {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.settle(4000);
        assertTrue(host.front() instanceof Splash);
        // Without a stored account, Splash stays in front and shows its login panel.
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.splash_login_panel).getVisibility());
        assertTrue(host.texts().contains("Sign in"));
    }

    @Test
    public void signedInStartReachesHome() {
        signedInStart();
        assertTrue(reachesHome(host));
    }

    @Test
    public void serverErrorOpensServerDownAndRetries() {
        // Makes the stub server answer the sign-in call with status 500; passing 0 turns this off
        // again.
        stubserver.StubServer.fail("POST Users/signIn", 500);
        try {
            signedInStart();
            assertTrue(host.waitFor(ServerDown.class, 15000) instanceof ServerDown);
            assertTrue(host.texts().contains("not available"));
            // Cleared before the retry so that the retry succeeds.
            stubserver.StubServer.fail("POST Users/signIn", 0);
            host.front().findViewById(R.id.act_app_win_btn_try_again).performClick();
            assertTrue(reachesHome(host));
        } finally {
            // Cleared again in finally, because the failure is set on the static stub server and
            // would otherwise reach later tests.
            stubserver.StubServer.fail("POST Users/signIn", 0);
        }
    }

    @Test
    public void noNetworkOpensNetworkDownAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected state is kept so it can be restored before the retry.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Makes a disconnected Wi-Fi network the active one, so the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        signedInStart();
        assertTrue(host.waitFor(IllustrationActivity.class, 10000) instanceof IllustrationActivity);
        assertTrue(host.texts().contains(host.front().getString(R.string.network_down_illustrated_title)));
        shadowOf(cm).setActiveNetworkInfo(connected);
        host.front().findViewById(R.id.borderButton).performClick();
        assertTrue(reachesHome(host));
    }

    private void signedInStart() {
        // A stored account makes Splash sign in by itself instead of showing the login panel.
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
    }

    /** Waits for the home screen and lets it finish setting up. */
    static boolean reachesHome(AppHost host) {
        host.waitFor(CenteredHomeScreen.class, 45000);
        // The result rests on what is in front after a further settle, so the home screen must
        // still be there once it has run a while.
        return host.settle(3000) instanceof CenteredHomeScreen;
    }

    /** Closes the screens the test left open (AppHost.startServer does), offline so that none of them calls the server on. */
    static void close() {
        // A null active network leaves the app offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.startServer();
    }
}
