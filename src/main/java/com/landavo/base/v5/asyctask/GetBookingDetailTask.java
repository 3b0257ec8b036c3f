/*
 * Loads one booking by id in the background and hands it over as the response of a
 * GET_BOOKING_DETAIL callback. The booking field starts as an empty BccBooking and is replaced by
 * whatever the client returns. If the request throws, the caller still receives that empty object.
 * The error text goes to setErrorMsg first, and whether it is non-empty becomes the hasError flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

/**
 * Fetches the full booking whose id is the first parameter.
 */
public class GetBookingDetailTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    private BccBooking booking;

    public GetBookingDetailTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        booking = new BccBooking();
    }

    @Override
    protected Boolean doInBackground(Long... params) {

        String error = null;

        // Client and header are created before the try block; only the booking request and the
        // error lookup are covered by the catch.
        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            booking = client.getBooking(header, params[0]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // A cancelled AsyncTask never reaches onPostExecute, so this only screens out a null
        // result.
        if (result != null) {
            caller.handleCallback(booking, AsyncTaskType.GET_BOOKING_DETAIL, result);
        }
    }
}
