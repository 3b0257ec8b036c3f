package com.landavo.base.v5.activity.booking.homescreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.WhereIsMyCabWithConfirmedActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @Test
    public void bookNow() throws Exception {
        AppHost host = home();
        setDestination(host);
        System.out.println("TEXTS " + host.texts());
        host.front().findViewById(R.id.readyButton).performClick();
        Activity a = host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 15000);
        System.out.println("FRONT " + a + " " + host.texts());
        host.settle(5000);
        System.out.println("FRONT " + host.front() + " " + host.texts());
        assertTrue(a instanceof WhereIsMyCabWithConfirmedActivity);
    }

    public static AppHost booked() throws Exception {
        AppHost host = home();
        setDestination(host);
        host.front().findViewById(R.id.readyButton).performClick();
        host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 15000);
        return host;
    }

    static AppHost home() {
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(3000);
        return host;
    }

    static void setDestination(AppHost host) throws Exception {
        BccAddress dest = new BccLocationClient(Utilities.getServerOption(null)).latLngToAddress(Utilities.getBccApiHeader(RuntimeEnvironment.getApplication()), -33.8915, 151.2767).address;
        host.front().findViewById(R.id.destinationLayout).performClick();
        Activity pick = host.settle(2000);
        System.out.println("PICK " + pick);
        Intent data = new Intent();
        data.putExtra(BundleKey.FROM_PICKUP.key, (android.os.Parcelable) pick.getIntent().getParcelableExtra(BundleKey.FROM_PICKUP.key));
        data.putExtra(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key, Parcels.wrap(dest));
        pick.setResult(Activity.RESULT_OK, data);
        pick.finish();
        host.settle(2000);
    }
}
