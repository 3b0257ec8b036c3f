/*
 * Builds a Wearable data item at "/statusList" with the live status of the single booking whose id
 * was given to the constructor. createRequest calls BccBookingClient.getBookingStatus, logs and
 * swallows any exception, then always stamps the current time. If a response is held, it adds one
 * nested DataMap with its fields, keyed by the dispatch booking id. Without a response it still
 * returns a request carrying only the timestamp, so a failed lookup sends a request unlike the
 * history sender.
 */
package com.landavo.base.v5.wear.sender;

import android.util.Log;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.wear.comms.DataItemSender;
import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.util.Calendar;

public class BookingStatusSender extends DataItemSender {
    private static final String TAG = "NtList";

    /**
     * Path given to PutDataMapRequest.create; each request from this sender writes to this path,
     * so a new one replaces the previous status item.
     */
    private static final String BOOKING_STATUS_LIST = "/statusList";

    private static final String TIMESTAMP = "timestamp";

    /**
     * Keys for the status-only fields. They are fixed constants, while the keys shared with the
     * history map below are public instance fields that callers can reassign.
     */
    private static final String addressDbID = "addressDbID";
    private static final String pickupGeoPoint= "pickupGeoPoint";
    private static final String vehicleGeoPoint= "vehicleGeoPoint";
    private static final String driverNumber = "driverNumber";
    private static final String distanceToPickupInMetre = "distanceToPickupInMetre";
    private static final String arrivalInMin = "arrivalInMin";
    private static final String requestedTime = "requestedTime";
    private static final String lastUpdated = "lastUpdated";
    private static final String dispatchSystemID = "dispatchSystemID";
    private static final String dispatchInSec = "dispatchInSec";
    private static final String delayInSec = "delayInSec";


    public String bookingID = "bookingID";
    public String dispatchBookingID = "dispatchBookingID";
    public String displayStatus = "displayStatus";
    public String status = "status";
    public String carNumber = "carNumber";

    /**
     * Kept across calls and never reset. If a later fetch throws, the response from the earlier
     * successful call is written again, with a new timestamp.
     */
    BookingStatusResponse response;

    /**
     * Booking id passed straight to getBookingStatus; it defaults to 0 until the constructor sets
     * it.
     */
    public long requestedBooking = 0;

    public BookingStatusSender(PhoneCommsManager phoneCommsManager, long requestedBooking) {
        super(phoneCommsManager);
        this.requestedBooking = requestedBooking;
    }

    @Override
    protected PutDataRequest createRequest() {
        PutDataMapRequest mapRequest = PutDataMapRequest.create(BOOKING_STATUS_LIST);
        DataMap dataMap = mapRequest.getDataMap();


        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);
        try {
           // The exception is only logged, so execution continues to the timestamp and the null
           // check below.
           response = client.getBookingStatus(header, requestedBooking);
        } catch (Exception e) {
            Log.e(TAG, "getBookingStatus failed", e);
        }


        // update timestamp
        dataMap.putLong(TIMESTAMP, Calendar.getInstance().getTime().getTime());

        // A request with just the timestamp is returned here, so the item still changes even
        // though no booking data is attached.
        if (response == null) {
            return mapRequest.asPutDataRequest();
        }



        DataMap bookingMap = new DataMap();

        // Every field below dereferences response, and several dereference nested objects, so a
        // null field throws here.
        bookingMap.putLong(dispatchBookingID, response.dispatchBookingID);
        bookingMap.putString(displayStatus, response.displayStatus);
        bookingMap.putLong(bookingID, response.bookingID);
        bookingMap.putInt(status, response.status.statusID);
        bookingMap.putString(carNumber, response.carNumber);
        bookingMap.putInt(dispatchSystemID, response.dispatchSystemID);
        bookingMap.putInt(addressDbID, response.addressDbID);
        // Geo points and both times below are stored as their toString text, so readers get
        // strings rather than numbers or milliseconds.
        bookingMap.putString(pickupGeoPoint, response.pickupGeoPoint.toString());
        bookingMap.putString(vehicleGeoPoint, response.vehicleGeoPoint.toString());
        bookingMap.putString(driverNumber, response.driverNumber);
        bookingMap.putInt(distanceToPickupInMetre, response.distanceToPickupInMetre);
        bookingMap.putInt(arrivalInMin, response.arrivalInMin);
        // requestedTime and lastUpdated must be non-null here, or this line throws outside the try
        // block.
        bookingMap.putString(requestedTime, response.requestedTime.getTime().toString());
        bookingMap.putString(lastUpdated, response.lastUpdated.getTime().toString());
        bookingMap.putLong(dispatchInSec, response.dispatchInSec);
        bookingMap.putLong(delayInSec, response.delayInSec);


        // The decimal dispatch id is the only booking key, so this map never holds more than one
        // booking.
        dataMap.putDataMap(String.valueOf(response.dispatchBookingID), bookingMap);

        Log.d(TAG, "create booking status list: " + dataMap.toString());
        return mapRequest.asPutDataRequest();
    }
}
