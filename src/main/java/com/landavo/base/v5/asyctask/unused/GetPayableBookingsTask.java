/*
 * Fetches payable bookings from the booking API on a worker thread and returns them to the caller.
 * doInBackground stores the list, sends the client's error text to setErrorMsg and returns true
 * when that text is non-empty. Unless the task was cancelled, onPostExecute passes the list, the
 * GET_PAYABLE_BOOKINGS type and that flag to handleCallback.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetPayableBookingsTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Starts empty, so the callback receives an empty list when the request throws.
     */
    private ArrayList<BccBookingSummary> bookings = new ArrayList<>();
    private String error;

    public GetPayableBookingsTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;
        this.error = "";
    }

    protected Boolean doInBackground(Void... params) {
        // Built outside the try, so an exception while creating the client or header is not turned
        // into the connection error text.
        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            bookings = client.getPayableBookings(header);
            error = client.getError();
            caller.setErrorMsg(error);
        } catch (Exception e){
            error = context.getString(R.string.error_connection_error);
            caller.setErrorMsg(error);
        }

        return ( (error.length() > 0) );
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(bookings, AsyncTaskType.GET_PAYABLE_BOOKINGS, result);
        }
    }
}
