/*
 * Drives bookings through the app from a signed-in home screen against the stub server: booking
 * now, booking later, rating a finished trip, and picking up an active booking again at start.
 * Other booking tests use its static helpers. home() starts the server, stores an account, can
 * save a card, sets the location and reaches the home screen. setDestination feeds the home screen
 * a destination result, booked() books on top of that, and booking() and saveCard() talk to the
 * server through the app's own clients. The helpers rely on this order: the account is stored
 * before any card is saved and before launch.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.client.BccLocationClient;
import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.global.CreditCardUtil;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Card;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.AppHost;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.WhereIsMyCabWithConfirmedActivity;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.view.rating.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @Test
    public void bookNow() throws Exception {
        AppHost host = booked();
        assertTrue(host.front() instanceof WhereIsMyCabWithConfirmedActivity);
        // Any status above 1 counts as booked now, since the scheduled booking in bookLater stays
        // at 1.
        assertTrue(StubServer.bookingStatus(StubServer.lastBookingId()) > 1);
        assertEquals("NextAvailable", booking().timeMode.toString());
    }

    @Test
    public void bookLater() throws Exception {
        AppHost host = home();
        setDestination(host);
        host.front().findViewById(R.id.bookLaterButton).performClick();
        host.settle(1000);
        // The schedule sheet is taken as the latest dialog shown after the book-later tap and the
        // settle.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup wheels = sheet.findViewById(R.id.timePicker);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1); // tomorrow
        sheet.findViewById(R.id.scheduleButton).performClick();
        // The texts are the failure message, so a timeout shows what the screen held instead.
        assertTrue(host.texts(), host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 20000) instanceof WhereIsMyCabWithConfirmedActivity);
        assertTrue(host.texts().contains("Booking scheduled"));
        assertEquals(1, StubServer.bookingStatus(StubServer.lastBookingId())); // not dispatched yet
        assertEquals("SpecificTime", booking().timeMode.toString());
    }

    @Test
    public void rateTrip() throws Exception {
        AppHost host = booked();
        StubServer.advance(3600);
        host.waitFor(CenteredHomeScreen.class, 10000);
        host.settle(4000);
        // The rating popup is looked up through the application's shadow as the latest popup
        // window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((RatingBar) popup.getContentView().findViewById(R.id.popup_rb_rate_ride)).setRating(5);
        // Closing the popup submits the rating, and the settle lets it reach the server.
        popup.getContentView().findViewById(R.id.popup_tv_close).performClick();
        host.settle(3000);
        assertEquals(5, booking().driverRating);
        Dialog store = ShadowDialog.getLatestDialog();
        // After rating, the dialog asking for a rating is expected as the latest one shown.
        assertTrue(store instanceof RatingDialog && store.isShowing());
        store.findViewById(R.id.rating_nothanks_btn).performClick();
        // Tapping no-thanks has to leave the last rate time key in the app's preferences file.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("13cabs", Context.MODE_PRIVATE).contains(RatingDialog.LAST_RATE_TIME));
    }

    @Test
    public void resumeAtStart() throws Exception {
        // booked() leaves the stored account with an active booking on the server.
        booked();
        // The new host closes the first host's screens, so this start begins from Splash alone and
        // has to find the booking itself.
        AppHost again = new AppHost();
        again.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        assertTrue(again.waitFor(WhereIsMyCabWithConfirmedActivity.class, 25000) instanceof WhereIsMyCabWithConfirmedActivity);
    }

    /** Starts the app with a new account and books now from the home screen to a destination. */
    public static AppHost booked() throws Exception {
        return booked(false);
    }

    /** The same, with a saved card (the default) when withCard. */
    public static AppHost booked(boolean withCard) throws Exception {
        // home(withCard) reaches the home screen, and setDestination then fills in the destination
        // before ready is tapped.
        AppHost host = home(withCard);
        setDestination(host);
        host.front().findViewById(R.id.readyButton).performClick();
        // Up to 15 seconds for the booking screen. The caller gets the host either way and checks
        // the front itself.
        host.waitFor(WhereIsMyCabWithConfirmedActivity.class, 15000);
        return host;
    }

    /** The latest booking as the server holds it. */
    public static BccBooking booking() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app's own server option and header are used, so the read goes to the same server as
        // the stored user.
        return new BccBookingClient(Utilities.getServerOption(app)).getBooking(Utilities.getBccApiHeader(app), StubServer.lastBookingId());
    }

    static AppHost home() throws Exception {
        return home(false);
    }

    /** Saves the stored user's card through the app's own client, as AddCard does; returns its id. */
    public static String saveCard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BccApiHeader header = Utilities.getBccApiHeader(app);
        BccPaymentClient payments = new BccPaymentClient(Utilities.getServerOption(app));
        Card card = new Card();
        card.cardNumber = "4111111111111111";
        card.cvv = "123";
        card.cardName = "Ann";
        card.setExpiry(12, 2040);
        // The card is encrypted with the key parsed from the server's certificate before it is
        // saved.
        card.encryptCard(CreditCardUtil.parseRsa64Str(payments.getCertificate(header)));
        payments.saveCard(header, card);
        // The first card in the list is taken, which is the one just saved when the account has no
        // other card.
        return payments.getCards(header, "").get(0).cardId;
    }

    static AppHost home(boolean withCard) throws Exception {
        AppHost.startServer();
        // reset() runs after startServer() and before the account is stored.
        StubServer.reset(); // a free fleet
        AppHost.storeAccount(true);
        if (withCard) {
            // The card is saved after storeAccount so that it belongs to the stored user.
            saveCard();
        }
        // The location is set before launch, so the home screen starts with a position.
        AppHost.location(-33.8688, 151.2093);
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        host.waitFor(CenteredHomeScreen.class, 20000);
        // The extra settle lets the home screen finish loading after it comes to the front.
        host.settle(3000);
        return host;
    }

    /** Opens the address screen for the destination and answers as it does with a picked place. */
    static void setDestination(AppHost host) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stub server turns this second point into the destination address.
        BccAddress dest = new BccLocationClient(Utilities.getServerOption(app)).latLngToAddress(Utilities.getBccApiHeader(app), -33.8915, 151.2767).address;
        host.front().findViewById(R.id.destinationLayout).performClick();
        // settle returns the front activity, which is the address screen opened by the tap.
        Activity pick = host.settle(2000);
        Intent data = new Intent();
        // The pickup flag from the address screen's intent is sent back with the result, so the
        // answer matches the request it got.
        data.putExtra(BundleKey.FROM_PICKUP.key, (Parcelable) pick.getIntent().getParcelableExtra(BundleKey.FROM_PICKUP.key));
        data.putExtra(BundleKey.DESTINATION_PANEL_DESTINATION_ADDRESS.key, Parcels.wrap(dest));
        pick.setResult(Activity.RESULT_OK, data);
        // Finishing hands the result back: the host's step pops the finished screen and, if it was
        // started for a result, gives that result to the home screen.
        pick.finish();
        host.settle(2000);
    }
}
