/*
 * Looks up the address for a pair of coordinates through the location service in the background.
 * The resulting BccAddress goes to the caller with the REVERSE_GEOCODE type and an error flag.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class ReverseGeocodeTask extends AsyncTask<Double, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Starts as an empty BccAddress, so the callback receives an object rather than null when the
     * lookup throws.
     */
    private BccAddress address;

    public ReverseGeocodeTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        address = new BccAddress();
    }

    @Override
    protected Boolean doInBackground(Double... params) {
        String errorMsg = "";
        BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
        BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
        try{
            // The two values are passed to latLngToAddress in argument order. Only the address
            // field of the response is kept.
            address = locationClient.latLngToAddress(bccApiHeader, params[0], params[1]).address;
            errorMsg = locationClient.getError();
        }catch (Exception ex){
            errorMsg = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(errorMsg);
        // True whenever any error text was recorded, so an empty error string is the only success
        // case.
        return errorMsg.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(address, AsyncTaskType.REVERSE_GEOCODE, result);
        }
    }
}
