/*
 * Fetches booking summaries from the booking client on a worker thread and hands the list to the
 * caller under GET_BOOKING_HISTORY. The error message reaches the caller before onPostExecute
 * runs, and a cancelled task gets no callback.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBookingSummary;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetBookingHistorySummaryTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    /**
     * Empty until the client returns, so a thrown call leaves an empty list as the payload.
     */
    private ArrayList<BccBookingSummary> bookings = new ArrayList<BccBookingSummary>();
    private String error;

    public GetBookingHistorySummaryTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        error = "";
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            // The second argument is fixed at false for this task.
            bookings = client.getBookingHistorySummary(header, false);
            error = client.getError();
            // A completed call passes its error to the caller; an exception passes the
            // connection error message.
            caller.setErrorMsg(error);
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
            caller.setErrorMsg(error);
        }
        // True when the error text is non-empty, the failure flag handleCallback receives.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            caller.handleCallback(bookings, AsyncTaskType.GET_BOOKING_HISTORY, result);
        }
    }
}
