/*
 * Saves a booking on a worker thread and passes the server's BookingStatusResponse to the caller
 * under CREATE_BOOKING. The error message is set on the caller in doInBackground, before
 * onPostExecute runs the callback.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class CreateBookingTask extends AsyncTask<BccBooking, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    BookingStatusResponse response;

    public CreateBookingTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;

        // Starts as an empty response, so handleCallback still has an object when saveBooking
        // throws before assigning it.
        response = new BookingStatusResponse();
    }

    @Override
    protected Boolean doInBackground(BccBooking... params) {

        String error = null;

        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            response = client.saveBooking(header, params[0]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True unless the error is exactly an empty string: a null error gives true, as does any
        // message such as the connection error text.
        return error == null || error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            caller.handleCallback(response, AsyncTaskType.CREATE_BOOKING, result);
        }
    }
}
