/*
 * Opens the address picker from the signed-in home screen and checks three things: the place list,
 * saving a Home address through search, and choosing an airport as the destination. start runs
 * before each test: it pauses the Choreographer, starts the server, stores an account, sets a
 * location and waits for the home screen. open taps a home-screen field and waits for the picker,
 * while list and airportList reach each screen's RecyclerView.
 */
package com.landavo.base.v5.getaddress;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.address.GetAddress;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.getaddress.airportpickup.GetAirportAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class GetAddressActivityTest {
    private final AppHost host = new AppHost();

    @Before
    public void start() {
        // Set before the launch, so the pause covers every screen the test opens.
        ShadowChoreographer.setPaused(true);
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(4000);
    }

    private GetAddressActivity open(int field) {
        host.front().findViewById(field).performClick();
        // The cast relies on waitFor returning the GetAddressActivity now in front.
        GetAddressActivity screen = (GetAddressActivity) host.waitFor(GetAddressActivity.class, 5000);
        host.settle(2000);
        return screen;
    }

    private static RecyclerView list(GetAddressActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsPlacesAndSavesHomeOnServer() {
        GetAddressActivity screen = open(R.id.pickupLayout);
        assertTrue(host.texts().contains("Current location | Home | Add home address | Work | Add work address"));
        // Scrolling to position 5 lays out a later row, so its text joins host.texts().
        list(screen).scrollToPosition(5);
        host.settle(500);
        assertTrue(host.texts().contains("Pitt Street Mall"));

        list(screen).scrollToPosition(0);
        host.settle(500);
        // Back at the top, child 1 of the laid-out rows is taken as the Home row, which opens the
        // search screen.
        list(screen).getChildAt(1).performClick();
        GetAddress search = (GetAddress) host.waitFor(GetAddress.class, 5000);
        AutoCompleteTextView text = search.findViewById(R.id.autocomplete_places);
        text.setText("Opera");
        host.settle(2000);
        // Calls the item listener for suggestion 0 directly instead of tapping the dropdown, which
        // picks the first result for "Opera".
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        host.waitFor(GetAddressActivity.class, 5000);
        host.settle(2000);
        screen.onBackPressed();
        host.waitFor(CenteredHomeScreen.class, 5000);
        host.settle(2000);

        open(R.id.pickupLayout);
        // A new picker must now show the saved street under Home, which means the address was
        // stored and read back.
        assertTrue(host.texts().contains("Home | 2 Macquarie St | Work"));
    }

    @Test
    public void airportListGivesDestination() {
        GetAddressActivity screen = open(R.id.destinationLayout);
        // Child 0 on the destination picker is the row that opens the airport list.
        list(screen).getChildAt(0).performClick();
        GetAirportAddressActivity airports = (GetAirportAddressActivity) host.waitFor(GetAirportAddressActivity.class, 5000);
        host.settle(2000);
        assertTrue(host.texts().contains("Sydney Airport T1 International | Mascot | Sydney Airport T2 Domestic"));
        airportList(airports).getChildAt(0).performClick();
        host.waitFor(CenteredHomeScreen.class, 5000);
        host.settle(3000);
        // The home screen's text must begin with the pickup street and then the chosen airport's
        // street; anything after that is not checked.
        assertTrue(host.texts().startsWith("188 Pitt St | Airport Dr | "));
    }

    private static RecyclerView airportList(GetAirportAddressActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }
}
