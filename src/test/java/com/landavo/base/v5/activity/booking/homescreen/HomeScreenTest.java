/*
 * Drives the booking home screen end to end under Robolectric against the stub server. Each test
 * goes through home() to start the app from Splash at a given location and wait for
 * CenteredHomeScreen. It then works the screen through clicks and pick() for the address search,
 * and asserts on host.texts() and on the map's markers and polylines. start() pauses frames and
 * stores a signed-in account before every test, and forgetBookAgain() resets two static flags
 * afterward so one test's book-again choice does not carry into the next.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.WhereIsMyCabWithConfirmedActivity;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.getaddress.GetAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own AppHost;
     * bookAgainFillsPickupOfPastTrip makes a second one to start the app anew.
     */
    private final AppHost host = new AppHost();

    @Before
    public void start() {
        // frames follow the looper's clock, so running animations do not push it ahead of real time
        ShadowChoreographer.setPaused(true);
        AppHost.startServer();
        AppHost.storeAccount(true);
    }

    /** The book-again pick is kept in static fields, which outlive a test in this JVM. */
    @After
    public void forgetBookAgain() throws Exception {
        // getDeclaredField with setAccessible reaches the fields whatever their access, and
        // set(null, ...) works only because they are static; an unknown name throws and fails the
        // test.
        for (String name : new String[]{"fromBookAgain", "fromMenu"}) {
            Field f = BaseDrawerAppCompatActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    /**
     * The location is set before launch so the app starts at these coordinates; the settle
     * afterward gives the map, cars and pickup address time to load before the caller asserts.
     */
    private CenteredHomeScreen home(double lat, double lng) {
        AppHost.location(lat, lng);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        CenteredHomeScreen home = (CenteredHomeScreen) host.waitFor(CenteredHomeScreen.class, 20000);
        host.settle(4000);
        return home;
    }

    /** Picks the first place the search lists for the text typed into the given field. */
    private void pick(int field, String text) {
        // The caller must already have clicked the layout that opens the search. The settle lets
        // results arrive, and an empty result list leaves getChildAt(0) null so the click throws.
        // After the pick the home screen is waited for again.
        GetAddressActivity screen = (GetAddressActivity) host.waitFor(GetAddressActivity.class, 5000);
        ((EditText) screen.findViewById(field)).setText(text);
        host.settle(2000);
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        host.waitFor(CenteredHomeScreen.class, 5000);
        host.settle(3000);
    }

    @Test
    public void mapShowsPickupAndMovingCarsAndOffersCallWhereUnserved() {
        CenteredHomeScreen home = home(-33.8688, 151.2093);
        // The home screen's first text is the pickup address found for the start location.
        assertTrue(host.texts().startsWith("188 Pitt St"));
        Map<String, Object> seen = new HashMap<>();
        // Positions are recorded by marker title so that the same car can be found again after the
        // wait.
        for (Marker m : home.gMap.getMarkers()) seen.put(m.getTitle(), m.getPosition());
        assertTrue(seen.containsKey("1001"));
        host.settle(15000);
        boolean moved = false;
        // Passes when any marker seen before has a new position after settling; markers that
        // appeared only later are ignored.
        for (Marker m : home.gMap.getMarkers()) moved |= seen.containsKey(m.getTitle()) && !m.getPosition().equals(seen.get(m.getTitle()));
        assertTrue(moved);

        // Granted before the dialog is answered, so that its positive button can start the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Moving to a point outside the served area brings up the notice and its dialog.
        AppHost.location(-33.3820, 150.9860);
        host.settle(4000);
        assertTrue(host.texts().contains("We do not service this area yet"));
        // Clicks the positive button of every alert still showing, rather than relying on which
        // shown dialog is the notice.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the work the click posted so the call intent has been started before it is read; if
        // none was started, call is null and the test fails on it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals("tel:02 4566 0000", call.getData().toString());
    }

    @Test
    public void destinationGivesRouteAndFareRangePerCarType() {
        CenteredHomeScreen home = home(-33.8688, 151.2093);
        // Picking a search result as destination adds a route, checked through the polylines, and
        // a summary line with the passenger count.
        home.findViewById(R.id.destinationLayout).performClick();
        pick(R.id.destinationEditText, "Opera");
        assertTrue(host.texts().contains("2 Macquarie St | 1 passenger"));
        assertFalse(home.gMap.getPolylines().isEmpty());
        // The chevron opens the list of car types, each with its description and fare range.
        home.findViewById(R.id.chevron).performClick();
        host.settle(1000);
        String texts = host.texts();
        assertTrue(texts.contains("Wheelchair | Wheelchair accessible | $9 - $12"));
        assertTrue(texts.contains("MAXI TAXI | Room for up to 11 passengers | $14 - $18"));
        assertTrue(texts.contains("Silver Service | The closest available car | $18 - $24"));
    }

    @Test
    public void samePickupAndDestinationIsRefused() {
        CenteredHomeScreen home = home(-33.8688, 151.2093);
        home.findViewById(R.id.destinationLayout).performClick();
        pick(R.id.destinationEditText, "Opera");
        home.findViewById(R.id.pickupLayout).performClick();
        // Picking the destination's place again as pickup puts that address first, followed by the
        // Destination label, and shows the same-address error.
        pick(R.id.pickupEditText, "Opera");
        String texts = host.texts();
        assertTrue(texts.startsWith("2 Macquarie St | Destination |"));
        assertTrue(texts.contains(home.getString(R.string.fare_estimator_same_address_error_msg)));
    }

    @Test
    public void bookAgainFillsPickupOfPastTrip() {
        CenteredHomeScreen first = home(-33.8688, 151.2093);
        first.findViewById(R.id.destinationLayout).performClick();
        pick(R.id.destinationEditText, "Opera");
        first.findViewById(R.id.pickupLayout).performClick();
        pick(R.id.pickupEditText, "Central");
        // Booking this trip is what later fills the book-again list; the stub server is then moved
        // on before the app is started again with a new AppHost.
        first.findViewById(R.id.readyButton).performClick();
        host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 10000);
        stubserver.StubServer.advance(7200);

        AppHost again = new AppHost();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        CenteredHomeScreen home = (CenteredHomeScreen) again.waitFor(CenteredHomeScreen.class, 20000);
        again.settle(5000);
        TextView pickup = home.findViewById(R.id.pickupTextView);
        // On the fresh start the pickup is again the address of the current location, not the past
        // trip's.
        assertEquals("188 Pitt St", pickup.getText().toString());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        again.settle(1000);
        RecyclerView bookAgain = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.book_again_list);
        // The drawer header's list holds exactly the one trip booked above; clicking it puts that
        // trip's pickup into the pickup field.
        assertEquals(1, bookAgain.getAdapter().getItemCount());
        bookAgain.getChildAt(0).performClick();
        again.settle(2000);
        assertEquals("Eddy Ave", pickup.getText().toString());
    }
}
