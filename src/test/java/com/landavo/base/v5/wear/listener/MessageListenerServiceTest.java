/*
 * Tests the service that handles the watch's messages from end to end. Each test brings the app to
 * its home screen, finds the listener that the manifest declares for wearable messages, and sends
 * it paths such as /createBooking, /bookingList or /cancelBooking. It then polls for the data item
 * the service puts in reply. Wearable.dataItems is a static map that setUp clears, and awaitPut
 * removes items as it reads them, so each put is seen only once. Booking ids and statuses come
 * from stubserver.StubServer, and a test that turns on a failure there must turn it off in
 * finally.
 */
package com.landavo.base.v5.wear.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.landavo.base.v5.activity.user.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageListenerServiceTest {
    private final AppHost host = new AppHost();
    private WearableListenerService service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
        AppHost.storeAccount(true);
        AppHost.location(-33.8688, 151.2093);
        host.launch(new Intent(app, Splash.class));
        host.waitFor(CenteredHomeScreen.class, 30000);
        // Clears items left by an earlier test, because the map is static and the polls below read
        // from it.
        Wearable.dataItems.clear();
        // the service that the manifest offers for the watch's messages, as Play services would find it
        Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://watch/bookingList"));
        // If the manifest declares no such service, get(0) throws and setUp fails; if it declares
        // several, the first one is used.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent.setPackage(app.getPackageName()), 0);
        Class<?> cls = Class.forName(found.get(0).serviceInfo.name);
        // Building through Robolectric runs onCreate, so the service is ready for deliverMessage.
        service = (WearableListenerService) Robolectric.buildService(cls.asSubclass(WearableListenerService.class)).create().get();
    }


    /** The next data item put at path whose text holds (or, with has false, lacks) the given text. */
    private String awaitPut(String path, String text, boolean has) {
        // 600 tries with 50 ms of settling each give about 30 seconds before the AssertionError.
        for (int i = 0; i < 600; i++) {
            // remove, not get, so a later call waits for a fresh put and does not see this item
            // again; an item that does not match is thrown away as well.
            DataMap item = Wearable.dataItems.remove(path);
            if (item != null && item.toString().contains(text) == has) {
                return item.toString();
            }
            host.settle(50);
        }
        throw new AssertionError("nothing put at " + path);
    }

    /** Books from the watch and returns the new booking's id once the new list holding it is put. */
    private long book() {
        long before = stubserver.StubServer.lastBookingId();
        Wearable.deliverMessage(service, "/createBooking?priority=1&detail=-33.8688,151.2093");
        // Waits up to about 30 seconds for the server's last booking id to move away from its
        // value before the message was sent.
        for (int i = 0; i < 600 && stubserver.StubServer.lastBookingId() == before; i++) {
            host.settle(50);
        }
        long id = stubserver.StubServer.lastBookingId();
        assertNotEquals(before, id);
        // The comma after the id stops id 1 from matching bookingID=12.
        awaitPut("/bookingList", "bookingID=" + id + ",", true);
        return id;
    }

    @Test
    public void createBookingBooksAtThePointAndPutsNewList() {
        book();
    }

    @Test
    public void bookingListPutsActiveBookings() {
        long id = book();
        Wearable.deliverMessage(service, "/bookingList");
        awaitPut("/bookingList", "bookingID=" + id + ",", true);
        // a failed fetch puts nothing, so the watch keeps its list
        stubserver.StubServer.fail("GET Booking/ActiveSummary", 500);
        try {
            Wearable.deliverMessage(service, "/bookingList");
            // A put would have to arrive within these two seconds of settling to show up in the
            // check below.
            host.settle(2000);
            assertNull(Wearable.dataItems.get("/bookingList"));
        } finally {
            // Passing 0 turns the failure off; it sits in finally so a failed assertion does not
            // leave the endpoint failing.
            stubserver.StubServer.fail("GET Booking/ActiveSummary", 0);
        }
    }

    @Test
    public void cancelBookingCancelsAndPutsNewList() {
        long id = book();
        Wearable.deliverMessage(service, "/cancelBooking?id=" + id);
        // A list that no longer holds the id shows that the cancel went through.
        awaitPut("/bookingList", "bookingID=" + id + ",", false);
        // The status is compared as the raw code 8 held by the server.
        assertEquals(8, stubserver.StubServer.bookingStatus(id));
    }

    @Test
    public void statusRequestPutsStatusList() {
        long id = book();
        Wearable.deliverMessage(service, "/statusList?id=" + id);
        awaitPut("/statusList", "bookingID=" + id + ",", true);
    }
}
