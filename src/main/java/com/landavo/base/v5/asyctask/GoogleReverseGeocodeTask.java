/*
 * Turns one LatLng into an Address through DirectGeocoder on a background thread and passes it to
 * the callback with the GOOGLE_REVERSE_GEOCODE type. A null result is reported as the message
 * "Address not found", and the returned flag is true exactly when a message was set.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.lib.map.DirectGeocoder;
import com.google.android.gms.maps.model.LatLng;

public class GoogleReverseGeocodeTask extends AsyncTask < LatLng, Void, Boolean > {
    private Address address = null;
    private AsyncTaskCallback caller = null;
    private Context mContext = null;

    public GoogleReverseGeocodeTask(AsyncTaskCallback caller, Context context) {
        this.caller = caller;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(LatLng...params) {
        // Only the first coordinate is read, and nothing here catches an exception from the
        // lookup.
        address = DirectGeocoder.reverseGeocode(params[0].latitude, params[0].longitude, mContext);
        String errorMsg = "";
        if (address == null) {
            errorMsg = "Address not found";
        }
        caller.setErrorMsg(errorMsg);

        return (errorMsg.length() > 0) ? true : false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (success != null)
            caller.handleCallback(address, AsyncTaskType.GOOGLE_REVERSE_GEOCODE, success);
    }
}
