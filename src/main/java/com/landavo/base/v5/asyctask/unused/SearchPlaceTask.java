/*
 * Searches for places matching a text query through the location service in the background. The
 * matching BccAddress list goes to the caller with the SEARCH_PLACE type and an error flag.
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

import java.util.ArrayList;

public class SearchPlaceTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private ArrayList<BccAddress> addressList;

    public SearchPlaceTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        // Starts as an empty list, so a search that throws still hands the callback a list rather
        // than null.
        addressList = new ArrayList<>(0);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String errorMsg = "";
        BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
        BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
        try{
            addressList = locationClient.searchPlace(bccApiHeader, params[0], 0, 0.0, 0.0);
            errorMsg = locationClient.getError();
        }catch(Exception ex){
            // Any exception here, including a connection failure, is reported with the
            // place-not-found message rather than the connection error text.
            errorMsg = context.getString(R.string.error_place_not_found);
        }

        caller.setErrorMsg(errorMsg);
        // True when any error text was recorded, whether it came from getError or from the catch
        // above.
        return errorMsg.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(addressList, AsyncTaskType.SEARCH_PLACE, result);
        }
    }
}
