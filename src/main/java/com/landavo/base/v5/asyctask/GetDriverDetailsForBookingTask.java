/*
 * Fetches the driver details for one booking id on a worker thread and passes the BookingDriver to
 * the caller under GET_DRIVER_DETAILS_FOR_BOOKING. Client creation sits inside the try, so any
 * failure there is reported as the connection error; a cancelled task gets no callback.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.response.BookingDriver;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetDriverDetailsForBookingTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    private BookingDriver bookingDriver;

    public GetDriverDetailsForBookingTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        // Empty driver object is the payload when the lookup throws.
        this.bookingDriver = new BookingDriver();
    }

    @Override
    protected Boolean doInBackground(Long... params) {

        String error;

        try {
            BccBookingClient bc = new BccBookingClient(Utilities.getServerOption(context));
            bookingDriver = bc.getDriverDetailsForBooking(Utilities.getBccApiHeader(context), params[0]);
            error = bc.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True when the error text is non-empty.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (!isCancelled()) {
            caller.handleCallback(bookingDriver, AsyncTaskType.GET_DRIVER_DETAILS_FOR_BOOKING, result);
        }
    }

}
