/*
 * Starts a signed-in app on its home screen, then opens the older address screens directly by
 * Intent with a position in the extras. One test picks a home favourite through GetAddress and
 * checks that it was stored on the server by opening the list again. The other checks the place
 * that GetAddress hands back as its result.
 */
package com.landavo.base.v5.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.global.BundleKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The older address screens, which nothing opens: started by their Intent as Android would. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own host, and that
     * host's constructor closes the screens the previous test left open.
     */
    private final AppHost host = new AppHost();

    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.waitFor(CenteredHomeScreen.class, 20000);
        // The extra settle lets the home screen's startup requests finish before a screen is
        // pushed over it.
        host.settle(3000);
    }

    private Activity open(Class<? extends Activity> screen) {
        // launch pushes with request code -1, so nothing is handed back to the screen underneath
        // when this one finishes.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(BundleKey.LATITUDE.key, -33.8688).putExtra(BundleKey.LONGITUDE.key, 151.2093));
        host.settle(3000);
        return host.front();
    }

    @Test
    public void placeSearchSavesHomeFavouriteOnServer() {
        Activity screen = open(PlaceSearchActivity.class);
        // texts() joins every visible text or hint in view order with " | ", so this checks the
        // order of the two empty favourite slots and the first nearby place.
        assertTrue(host.texts().contains("Add Home | Place Address | Add Work | Place Address | Pitt Street Mall"));
        screen.findViewById(R.id.act_place_search_favourite_1).findViewById(R.id.item_favourite_iv_edit).performClick();
        // waitFor returns the front activity, so the view lookup only works once GetAddress is in
        // front.
        AutoCompleteTextView text = host.waitFor(GetAddress.class, 5000).findViewById(R.id.autocomplete_places);
        text.setText("Opera");
        host.settle(2000);
        // The listener is called directly for position 0, the first suggestion that the settle
        // above let arrive for "Opera".
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        host.waitFor(PlaceSearchActivity.class, 5000);
        host.settle(2000);
        // The screen is finished and popped so that the next open builds a fresh list, which has
        // to read the favourite back from the server.
        screen.finish();
        host.settle(500);

        open(PlaceSearchActivity.class);
        assertTrue(host.texts().contains("Home | Sydney Opera House, 2 Macquarie St | Add Work"));
    }

    @Test
    public void getAddressReturnsNearbyPlace() {
        Activity screen = open(GetAddress.class);
        assertTrue(host.texts().contains("Pitt Street Mall | 188 Pitt St, Sydney | Queen Victoria Building"));
        ((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(1).performClick();
        host.settle(2000);
        // The screen was opened with launch and not started for a result, so its result is read
        // from its shadow instead of being delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        BccAddress address = Parcels.unwrap(shadowOf(screen).getResultIntent().getParcelableExtra(BundleKey.ADDRESS.key));
        assertEquals("455 George St", address.toShortAddressString());
    }
}
