/*
 * Fetches the status of one booking by its Long id on a worker thread and passes the
 * BookingStatusResponse to the caller under GET_BOOKING_STATUS. The error text is set on the
 * caller in doInBackground, ahead of the callback.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetBookingStatusTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    private BookingStatusResponse response;

    public GetBookingStatusTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;

        // Default response handed on when getBookingStatus throws before the field is reassigned.
        response = new BookingStatusResponse();
    }

    @Override
    protected Boolean doInBackground(Long... params) {

        String error = null;

        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            response = client.getBookingStatus(header, params[0]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True for non-empty error text; the single setErrorMsg call above covers both the client
        // error and the connection error.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result != null) {
            caller.handleCallback(response, AsyncTaskType.GET_BOOKING_STATUS, result);
        }
    }
}
