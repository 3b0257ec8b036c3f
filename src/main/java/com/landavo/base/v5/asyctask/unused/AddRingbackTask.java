/*
 * Asks the booking API to add a ringback for the booking ID passed as the first argument, on a
 * worker thread. doInBackground sends the client's error text to the caller with setErrorMsg
 * before returning, or the connection error text when the call throws. onPostExecute passes no
 * data, the ADD_RINGBACK type and the failure flag to handleCallback.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class AddRingbackTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    public AddRingbackTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;
    }

    protected Boolean doInBackground(Long... params) {
        BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        boolean result = false;
        // Stays false if addRingback throws, so an exception also yields a failure flag of true.
        boolean taskResult = false;
        String errMsg = "";

        try {
            taskResult = client.addRingback(header, params[0]);
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        // Called on both paths. For example, if addRingback returns true with a non-empty client
        // error, the return is still false, yet the caller receives that message.
        caller.setErrorMsg(errMsg);

        // failure is judged by the call's result, not by the error message
        return ( (!taskResult) ? true : result);
    }

    protected void onPostExecute(Boolean result) {
        if(result != null){
            caller.handleCallback(null, AsyncTaskType.ADD_RINGBACK, result);
        }
    }
}
