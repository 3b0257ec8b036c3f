/*
 * Looks up geographic data for the address passed as the first argument through the location API
 * on a worker thread, keeping only the car conditions from the response. doInBackground passes the
 * error text to setErrorMsg and returns true when that text is non-empty. onPostExecute hands the
 * condition list, the GET_LOCATION_CONDITIONS type and that flag to handleCallback.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.global.Condition;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.response.LocationResponse;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetGeoDataForAddressTask extends AsyncTask<BccAddress, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private ArrayList<Condition> locationConditions;

    public GetGeoDataForAddressTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // Starts empty, so a lookup that throws leaves the callback with an empty list.
        locationConditions = new ArrayList<>();
    }

    protected Boolean doInBackground(BccAddress... params) {
        LocationResponse data;

        boolean result = false;
        String errMsg = "";

        try {
            BccLocationClient client = new BccLocationClient(Utilities.getServerOption(context));

            data = client.getAddressGeoData(Utilities.getBccApiHeader(context), params[0]);

            // The error text is read before data is dereferenced. If the client returns a null
            // response, the next line throws and the catch replaces this text with the connection
            // error.
            errMsg = client.getError();
            locationConditions = data.carConditions;
        } catch (Exception e){
            // Same connection error text as the other tasks, fetched through getResources().
            errMsg = context.getResources().getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errMsg);

        return ( (errMsg.length()>0) ? true : result);
    }

    protected void onPostExecute(Boolean result) {
        if(result != null){
            caller.handleCallback(locationConditions, AsyncTaskType.GET_LOCATION_CONDITIONS, result);
        }
    }
}
