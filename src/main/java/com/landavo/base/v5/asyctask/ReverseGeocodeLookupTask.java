/*
 * Looks up a BccAddress for a LatLng through the location client using API version 2, and reports
 * either the address or the error text to the callback. The error field is shared between the two
 * stages: doInBackground fills it and derives the flag from it, and onPostExecute picks the
 * payload by that flag. This task never calls setErrorMsg; the message travels as the payload
 * itself.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;
import com.google.android.gms.maps.model.LatLng;

public class ReverseGeocodeLookupTask extends AsyncTask < LatLng, Void, Boolean > {

    private Context context = null;
    private AsyncTaskCallback caller = null;
    private BccAddress currentAddress = null;
    private String error = "";


    public ReverseGeocodeLookupTask(Context context, AsyncTaskCallback activity) {
        this.context = context;
        this.caller = activity;
        currentAddress = new BccAddress();
    }

    @Override
    protected Boolean doInBackground(LatLng... params) {
        boolean toRet = false;
        LatLng coord = params[0];
        // A null coordinate skips the request and leaves error empty, so the flag is false and the
        // callback gets the empty BccAddress from the constructor.
        if (coord != null) {
            BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
            BccApiHeader header = Utilities.getBccApiHeader(context);
            header.apiVersion = "2";
            try {
                currentAddress = locationClient.latLngToAddress(header, coord.latitude, coord.longitude).address;
                error = locationClient.getError();
            } catch (Exception e) {
                // Falls back to toString when the exception has no message, so error is never left
                // empty after a throw.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        if (error.length() > 0) {
            toRet = true;
        }

        return toRet;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (!isCancelled()) {
            // True means an error was recorded, so the error string is sent instead of the
            // address.
            if (success) {
                caller.handleCallback(error, AsyncTaskType.REVERSE_GEOCODE_LOOKUP, success);
            } else {
                caller.handleCallback(currentAddress, AsyncTaskType.REVERSE_GEOCODE_LOOKUP, success);
            }
        }
    }

}
