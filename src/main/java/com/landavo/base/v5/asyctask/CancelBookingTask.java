/*
 * Cancels a booking by id on a worker thread and reports back through an AsyncTaskCallback. The
 * error text goes to caller.setErrorMsg inside doInBackground, before onPostExecute calls
 * handleCallback with the CANCEL_BOOKING type.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.global.DispatchStatus;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.wear.SyncWearBookings;

public class CancelBookingTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    public CancelBookingTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(Long... params) {

        // Holds cancelBooking's return value; it stays false when the call throws, so an exception
        // makes the method return true.
        boolean error = false;

        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            error = client.cancelBooking(header, params[0]);
            caller.setErrorMsg(client.getError());
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            caller.setErrorMsg(message);
        }
        // Negated, so a true return from cancelBooking reaches onPostExecute as false.
        return !error;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result != null) {
            BookingStatusResponse empty = new BookingStatusResponse();
            // Only the false case marks the response cancelled with an empty car number and
            // resyncs wear bookings; on true the new response keeps its default fields.
            if (result == false) {
                empty.displayStatus = "Cancelled";
                empty.status = DispatchStatus.CANCELLED;
                empty.carNumber = "";
                new SyncWearBookings(context).syncWear();
            }
            caller.handleCallback(empty, AsyncTaskType.CANCEL_BOOKING, result);
        }
    }


}
