package com.landavo.base.v5.wear.listener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.global.LibParams;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.response.LocationResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.api.ro.BccLocation;
import com.landavo.api.ro.BccUser;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.asyctask.CreateBookingTask;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.service.UpdateStatusWidgetService;
import com.landavo.base.v5.wear.SyncWearBookings;
import com.landavo.base.v5.wear.comms.MessageSender;
import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listener for quick booking requests which are sent from wear devices.
 * Creates a booking at the location passed in the message.
 *
 */
public class CreateQuickBookingListener implements MessageListener, AsyncTaskCallback {

    private static final String CREATE_BOOKING = "/createBooking";
    private static final String RESYNC_ACTION = "resyncAction";

    private BccBooking booking;
    private BccAddress currentAddress;
    private LatLng currentLatLng;
    private StringBuilder errorStringBuilder;
    private CreateBookingTask createBookingTask;

    private Context context;

    private boolean isServiceable = false;
    private boolean isGpsLocation = true;

    private BccLocation puLocation, destLocation;

    PhoneCommsManager phoneCommsManager;

    /**
     * Constructor used to instantiate the class. Creates its own phone comms object.
     * @param context of application
     */
    public CreateQuickBookingListener(Context context) {
        this.context = context;
        // Uses its own manager, separate from the service's, for the resync message sent after a
        // booking is created.
        phoneCommsManager = new PhoneCommsManager(context);
    }

    /**
     * Process a quick booking request from wear.
     * If processing is called from main thread, asynchronous task is created,
     * otherwise, processing is done on current thread
     * @param priority path of the received message
     */
    @Override
    public void process(final String priority) {
        // Keeps parsing and task start-up off the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    createBooking(priority);
                    return null;
                }
            };
            asyncTask.execute();
        } else {
            createBooking(priority);
        }
    }

    /*
    Tries to create a booking. When appropriate details are passed, stores the location
    and starts the reverse geocode lookup which then creates the booking
     */
    private void createBooking(String priorityString) {
        // Flow: decode the path, parse the pickup point, reverse-geocode it, then create the
        // booking once the lookup finishes.
        String token = "";
        try {
            token = URLDecoder.decode(priorityString, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        if (token!=null && !token.isEmpty()) {
            // The priority is a single digit and detail is everything after it, e.g.
            // "priority=2&detail=-33.86,151.2" gives "2" and "-33.86,151.2".
            Pattern pattern = Pattern.compile("priority=(\\d)&detail=(.*)");
            Matcher matcher = pattern.matcher(token);

            if (matcher.find()) {
                String priorityNumberString = matcher.group(1);
                String latLngString = matcher.group(2);

                if (priorityNumberString!=null && !priorityNumberString.isEmpty() &&
                        latLngString!=null && !latLngString.isEmpty()){

                    int priorityNumber = 0;
                    try {
                        priorityNumber = Integer.parseInt(priorityNumberString);
                    } catch (NumberFormatException ex) {

                    }

                    // Detail is "latitude,longitude"; only the first two comma-separated parts are
                    // read, e.g. -33.86 and 151.2.
                    String[] latLng = latLngString.split(",");

                    double latitude = Double.parseDouble(latLng[0]);
                    double longitude = Double.parseDouble(latLng[1]);

                    // Stored in the lookup task so that each request keeps its own point and
                    // address.
                    ReverseGeocodeLookupTask lookupTask = new ReverseGeocodeLookupTask();
                    lookupTask.latLng = new LatLng(latitude, longitude);
                    lookupTask.address = new BccAddress();

                    // The booking itself is created in the task's onPostExecute, on the main
                    // thread.
                    lookupTask.execute();
                }
            }
        }
    }

    protected boolean isInternetConnected() {
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /*
    Creates a booking from current location. Passes booking object
    to api client, which saves by calling create booking endpoint
     */
    private void createQuickBooking() {
        // Offline requests are dropped without telling wear.
        if (!isInternetConnected()) {
            return;
        }

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
        BccUser loggedinUser = sharedPreferencesHelper.getLoggedInUser();

        // Contact details come from the logged-in user stored in shared preferences.
        final BccBooking newBooking = new BccBooking();
        booking = newBooking;

        booking.contactName = loggedinUser.contactName;
        booking.contactPhone = loggedinUser.contactPhone;

        // Setup location details
        BccLocation bccLocation = new BccLocation(true);
        bccLocation.address = currentAddress;
        booking.puLocations.add(bccLocation);
        booking.bookingPreference = LibParams.BookingPreference.Watch;
        // Quick bookings have only a pickup location; any destinations are removed.
        booking.destLocations.clear();

        // Only a booking that passes isValid() is sent to the create endpoint.
        if (booking.isValid()) {
            createBookingTask = new CreateBookingTask(context, new AsyncTaskCallback() {
                @Override
                public void handleCallback(Object object, AsyncTaskType taskType, boolean hasError) {
                    booking = newBooking;
                    CreateQuickBookingListener.this.handleCallback(object, taskType, hasError);
                }

                @Override
                public void setErrorMsg(String msg) {
                    CreateQuickBookingListener.this.setErrorMsg(msg);
                }
            });

            createBookingTask.execute(booking);
        }
    }

    /* Class performing the reverse geocode appointed at retrieving the address of a pickup location */
    public class ReverseGeocodeLookupTask extends AsyncTask<Void, Void, Boolean> {

        // Error message string
        private String error = "";

        private LatLng latLng;
        private BccAddress address;

        @Override
        protected Boolean doInBackground(Void... params) {

            // Without a parsed point no lookup is made and address stays the empty address.
            if (latLng != null) {
                BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
                BccApiHeader header = Utilities.getBccApiHeader(context);
                LocationResponse locationResponse = null;
                try {
                    // Retrieve address from lat/lon point
                    locationResponse = locationClient.latLngToAddress(header, latLng.latitude, latLng.longitude);
                    address = locationResponse.address;
                    error = locationClient.getError();

                    isServiceable = address.suburb.isServiceable;
                    // isGpsLocation is never changed from true in this class, so the suburb
                    // details are always saved.
                    if (isGpsLocation) {
                        new SharedPreferencesHelper(context).setSuburbDetails(address);
                    }
                } catch (Exception ex) {
                    error = "Could not retrieve location address";
                }
            }

            // Returns true when an error message was set, by the client or by the catch above.
            if (!error.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean errorFound) {
            if (!errorFound) {
                currentAddress = address;
                createQuickBooking();
            }
        }
    }

    /**
     * Match received message path with the required one
     * @param path of received message
     * @return true if matched, false otherwise
     */
    @Override
    public boolean match(String path) {
        return path.indexOf(CREATE_BOOKING)==0;
    }

    @Override
    public void handleCallback(Object object, AsyncTaskType taskType, boolean hasError) {
        if (hasError) {
            return;
        }

        // Only create-booking results are handled; the response fills in the server ids and
        // status.
        if (taskType.equals(AsyncTaskType.CREATE_BOOKING)) {

            BookingStatusResponse statusResponse = (BookingStatusResponse) object;

            booking.displayStatus = statusResponse.displayStatus;
            booking.dispatchBookingID = statusResponse.dispatchBookingID;
            booking.bookingID = statusResponse.bookingID;
            booking.pickupGeoPoint = statusResponse.pickupGeoPoint;
            // Starts the widget service so it picks up the new booking.
            Intent StartServiceintent = new Intent(context, UpdateStatusWidgetService.class);
            context.startService(StartServiceintent);

            // Tells wear to resync, then pushes the updated booking list.
            new MessageSender(phoneCommsManager).processRequest(RESYNC_ACTION);

            new SyncWearBookings(context).syncWear();
        }
    }

    @Override
    public void setErrorMsg(String msg) {
        errorStringBuilder = new StringBuilder();
        errorStringBuilder.setLength(0);

        if(msg != null)
            errorStringBuilder.append(msg);
    }
}
