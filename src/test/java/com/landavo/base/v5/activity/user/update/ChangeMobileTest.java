package com.landavo.base.v5.activity.user.update;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.activity.user.VerifyMobileNoActivity;
import com.landavo.base.v5.global.BundleKey;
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
        Activity a = host.waitFor(CenteredHomeScreen.class, 15000);
        // as MyDetailsActivity starts it from the phone number row
        Intent intent = new Intent(a, ChangeMobileFormActivity.class);
        intent.putExtra(BundleKey.VERIFY_ONLY.key, true);
        intent.putExtra(BundleKey.IS_FROM_CHANGE_PHONE_NUMBER.key, true);
        a = host.launch(intent);
        ((CustomEditText) a.findViewById(R.id.activity_change_mobile_number_value)).setText("0498765432");
        a.findViewById(R.id.activity_change_mobile_toolbar_next_button).performClick();
        a = host.waitFor(VerifyMobileNoActivity.class, 10000);
        host.settle(1000);
        assertTrue(StubServer.lastSms().contains("+61498765432"));
        ((CustomEditText) a.findViewById(R.id.activity_verify_no_code_input)).setText(StubServer.lastSmsCode());
        assertTrue(host.waitFor(MyDetailsActivity.class, 10000) instanceof MyDetailsActivity);
        assertTrue(host.texts().contains("+61 498 765 432"));
    }
}
