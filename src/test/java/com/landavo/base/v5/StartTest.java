/*
 * Builds an account through the app's own API clients the way sign-up does, first verifying the
 * mobile number and then creating the account with the code the stub server recorded for it. It
 * then stores that account as the signed-in user and checks that a start from Splash reaches the
 * home screen.
 */
package com.landavo.base.v5;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.landavo.api.client.BccApiClient.BccApiServerOption;
import com.landavo.api.client.BccPhoneNumberClient;
import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.global.SignInMethod;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void accountMadeBySignUpCallsStartsOnHomeScreen() throws Exception {
        AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        BccApiHeader header = Utilities.getBccApiHeader(app);
        String email = "signup" + System.nanoTime() + "@example.com";
        // This call must come first, because createNewAccountV2 below is given
        // StubServer.lastSmsCode(), the code this verification produced.
        new BccPhoneNumberClient(BccApiServerOption.PRODUCTION).verifyMobileNumberV2(header, "AU", "0412000111", -33.8688, 151.2093);
        BccUserV2 user = new BccUserClient(BccApiServerOption.PRODUCTION).createNewAccountV2(header, email, "secret1",
                "Ann", "Lee", "AU", "0412000111", StubServer.lastSmsCode(), -33.8688, 151.2093);
        // The stored user is given the password here, as AppHost.storeAccount's user is, because
        // Splash signs the stored user in at start.
        user.password = "secret1";
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app);
        prefs.setLoggedInUserV2(user);
        prefs.setSignInMethod(SignInMethod.BCC);
        // Location is set before launch so the app finds the permissions and a position as soon as
        // it starts.
        AppHost.location(-33.8688, 151.2093);

        AppHost host = new AppHost();
        host.launch(new Intent(app, Splash.class));
        // waitFor returns whatever is in front when time runs out, so the instanceof check fails
        // if the home screen was never reached.
        assertTrue(host.waitFor(CenteredHomeScreen.class, 20000) instanceof CenteredHomeScreen);
    }
}
