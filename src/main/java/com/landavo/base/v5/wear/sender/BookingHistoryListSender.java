/*
 * Builds a Wearable data item at "/bookingList" that carries the user's booking history, fetched
 * from the booking API each time a request is created. createRequest clears the cached list, asks
 * BccBookingClient for the history summaries, and returns null if the client reports an error or
 * throws. On success it stamps the map with the current time and stores one nested DataMap per
 * booking, keyed by its dispatch booking id. The request goes back to the DataItemSender base
 * class, which supplies the context used to build the client and header.
 */
package com.landavo.base.v5.wear.sender;

import android.util.Log;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.wear.comms.DataItemSender;
import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class BookingHistoryListSender extends DataItemSender {
    private static final String TAG = "NtList";

    /**
     * Path given to PutDataMapRequest.create; each request from this sender writes to this same
     * path, so a new one replaces the item stored there.
     */
    private static final String BOOKING_HISTORY_LIST = "/bookingList";

    /**
     * Key for the epoch-millisecond creation time. The value changes on every call, so two
     * requests differ even when the booking list is unchanged.
     */
    private static final String TIMESTAMP = "timestamp";

    /**
     * Keys used inside each per-booking DataMap. They are public and non-final, so reassigning one
     * on an instance changes the key that instance writes.
     */
    public String bookingID = "bookingID";
    public String dispatchBookingID = "dispatchBookingID";
    public String displayStatus = "displayStatus";
    public String status = "status";
    public String pickUpTime = "pickUpTime";
    public String carNumber = "carNumber";
    public String carType = "carType";
    public String businessName = "businessName";
    public String puAddress = "puAddress";
    public String destAddress = "destAddress";
    public String remark = "remark";

    /**
     * Holds the last fetched summaries; createRequest replaces it with the API result.
     */
    private ArrayList<BccBookingSummary> listItems = new ArrayList<>();

    public BookingHistoryListSender(PhoneCommsManager phoneCommsManager) {
        super(phoneCommsManager);
        // clear list
        listItems.clear();
    }

    @Override
    protected PutDataRequest createRequest() {
        // remove all listItems first
        listItems.clear();

        // The request's DataMap is filled in place; asPutDataRequest at the end serialises what
        // was put into it.
        PutDataMapRequest mapRequest = PutDataMapRequest.create(BOOKING_HISTORY_LIST);
        DataMap dataMap = mapRequest.getDataMap();


        // A fresh client and header are built on each call from the inherited context, so server
        // option changes apply from the next request.
        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);
        try {
            // A failed fetch sends nothing, so the watch keeps the list it has.
            listItems = client.getBookingHistorySummary(header, true);
            // The client can report failure through a non-empty error string without throwing;
            // both paths return before anything is written to the map.
            if (client.getError().length() > 0) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }


        // update timestamp
        dataMap.putLong(TIMESTAMP, Calendar.getInstance().getTime().getTime());


        // An empty history still yields a request, holding only the timestamp. Any null status or
        // carType in an element throws from inside this loop, and nothing here catches it.
        for (BccBookingSummary element : listItems) {
            // create another datamap to hold all booking info
            DataMap bookingMap = new DataMap();

            bookingMap.putLong(dispatchBookingID, element.dispatchBookingID);
            bookingMap.putString(displayStatus, element.displayStatus);
            // The pick-up time is written as the text of getTime().toString(), not as
            // milliseconds, so readers of this map receive a formatted string.
            bookingMap.putString(pickUpTime, element.pickUpTime.getTime().toString());
            bookingMap.putString(puAddress, element.puAddress);
            bookingMap.putLong(bookingID, element.bookingID);
            Log.e("from APP", "Status:" + element.status.statusID);
            bookingMap.putInt(status, element.status.statusID);
            bookingMap.putString(carNumber, element.carNumber);
            bookingMap.putString(carType, element.carType.display);
            bookingMap.putString(businessName, element.businessName);
            bookingMap.putString(destAddress, element.destAddress);
            bookingMap.putString(remark, element.remark);


            // Each booking's key is its dispatch id in decimal, e.g. 40711 becomes "40711". Two
            // elements with the same id share a key, so the later one overwrites the earlier.
            dataMap.putDataMap(String.valueOf(element.dispatchBookingID), bookingMap);
        }

        Log.d(TAG, "create bookign history list: " + dataMap.toString());
        return mapRequest.asPutDataRequest();
    }
}
