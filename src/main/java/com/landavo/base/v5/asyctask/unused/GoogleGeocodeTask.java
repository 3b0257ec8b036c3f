/*
 * Turns an address string into a LatLng on a background thread through DirectGeocoder, then passes
 * it to the caller with the GOOGLE_GEOCODE type.
 */
package com.landavo.base.v5.asyctask.unused;

import android.os.AsyncTask;

import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.lib.map.DirectGeocoder;
import com.google.android.gms.maps.model.LatLng;

public class GoogleGeocodeTask extends AsyncTask<String, Void, LatLng> {
    private AsyncTaskCallback caller;

    private LatLng location;

    public GoogleGeocodeTask(AsyncTaskCallback caller) {
        this.caller = caller;
    }

    @Override
    protected LatLng doInBackground(String... params) {
        location = DirectGeocoder.geocode(params[0]);
        return location;
    }

    @Override
    protected void onPostExecute(LatLng result){
        // A null result produces no callback at all, so the caller only ever hears of found
        // locations, and always with the error flag false.
        if(result != null){
            caller.handleCallback(result, AsyncTaskType.GOOGLE_GEOCODE, false);
        }
    }
}
