/*
 * Reports a wrong pickup for one booking id on a background thread and hands the outcome to an
 * AsyncTaskCallback. doInBackground builds a booking client from the context's server option and
 * API header, sends params[0], and passes the client's error text to caller.setErrorMsg before
 * onPostExecute runs. If anything throws, a localized connection error is passed instead. The
 * result flag is true when that error text is non-empty.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class WrongPickupTask extends AsyncTask<Long, Void, Boolean>
{
    private AsyncTaskCallback caller;
    private Context context;
    /**
     * Set from the client's reply, but the callback receives the error-based flag rather than this
     * value.
     */
    boolean success = false;

    public WrongPickupTask(Context context, AsyncTaskCallback caller)
    {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(Long... params)
    {
        BccBookingClient client;
        BccApiHeader header;
        String errorMessage;
        try
        {
            client = new BccBookingClient(Utilities.getServerOption(context));
            header = Utilities.getBccApiHeader(context);
            // Only the first id is sent; running the task with no argument throws inside the try
            // and is reported as a connection error.
            success = client.wrongPickup(header, params[0]);
            errorMessage = client.getError();
        }
        catch (Exception e)
        {
            errorMessage = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errorMessage);
        // For example, a client error of "" has length 0 and gives false, while any text gives
        // true.
        return errorMessage.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (isCancelled() == false)
        {
            // No result object is passed, so callers learn the outcome from the flag and the
            // message already set.
            caller.handleCallback(null, AsyncTaskType.WRONG_PICKUP, result);
        }
    }
}
