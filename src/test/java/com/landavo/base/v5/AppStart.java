package com.landavo.base.v5;

import android.content.Intent;

import com.landavo.base.v5.activity.user.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher activity under Robolectric, against the replacement backend.
 * Prints the activity in front and what it shows, and saves target/start.png.
 * Run: mvn -q test -Dtest=AppStart (optional -Dstart.seconds=N, -Dstart.signedIn=true for a stored account).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        if (Boolean.getBoolean("start.signedIn")) {
            AppHost.storeAccount(true);
            AppHost.location(-33.8688, 151.2093);
        }
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.settle(Long.getLong("start.seconds", 20) * 1000);
        System.out.println("In front: " + host.front().getClass().getName());
        System.out.println("Shows: " + host.texts());
        host.savePng("target/start.png");
        System.out.println("Screen saved: target/start.png");
    }
}
