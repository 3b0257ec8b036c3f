/*
 * Fetches the list of address points from the location client on a worker thread and hands it to
 * the caller under GET_ADDRESS_POINTS. The error message is stored on the caller before
 * onPostExecute runs, and the callback is skipped for a cancelled task.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetAddressPointsTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    private String error;
    /**
     * Starts as an empty list, so a call that throws leaves the caller with an empty list rather
     * than null.
     */
    private ArrayList<BccAddress> addressPoints = new ArrayList<BccAddress>();

    public GetAddressPointsTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        error = "";
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        BccLocationClient client = new BccLocationClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            addressPoints = client.getAddressPoints(header);
            error = client.getError();
            caller.setErrorMsg(error);
        } catch (Exception e) {
            // The connection error text is passed to caller.setErrorMsg, as is the client error
            // from a completed call.
            error = context.getString(R.string.error_connection_error);
            caller.setErrorMsg(error);
        }
        // True when the stored error text is non-empty, the flag the caller reads as failure.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            caller.handleCallback(addressPoints, AsyncTaskType.GET_ADDRESS_POINTS, result);
        }
    }

}
