/*
 * Fetches the geo points of one vehicle off the main thread and hands them, together with the car
 * number, to the AsyncTaskCallback. doInBackground calls the vehicle client with the server option
 * and header built from the context. It stores any error text on the caller and returns a flag
 * that is true when that text is non-empty. onPostExecute then packs carNumber and geoPoints into
 * an Object array for handleCallback, so the message is already set when the callback runs.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landavo.api.client.BccVehicleClient;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetVehicleGeoPointsTask extends AsyncTask < String, Void, Boolean > {

    private Context context = null;
    private AsyncTaskCallback caller = null;
    private String carNumber;
    /**
     * Starts as an empty list, so the callback still gets a list when the request throws before
     * assigning it.
     */
    private ArrayList < GeoPoint > geoPoints = null;

    public GetVehicleGeoPointsTask(Context context, AsyncTaskCallback activity) {
        this.context = context;
        this.caller = activity;
        geoPoints = new ArrayList < GeoPoint > ();
    }

    @Override
    protected Boolean doInBackground(String...params) {

        BccVehicleClient vehicleClient = new BccVehicleClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);
        String errorMsg = "";
        boolean toRet = false;
        try {
            // Kept in a field so onPostExecute can send it back next to the points.
            carNumber = params[0];
            geoPoints = vehicleClient.getVehicleGeoPoints(header, carNumber);
            errorMsg = vehicleClient.getError();
        } catch (Exception ex) {
            errorMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errorMsg);

        if (errorMsg.length() > 0) {
            toRet = true;
        }

        return toRet;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (success != null) {
            Object[] objects = new Object[]{carNumber, geoPoints};
            caller.handleCallback(objects, AsyncTaskType.GET_VEHICLE_GEO_POINTS, success);
        } else {
            Log.i("Jordan", "GEOPOINT ERROR: " + carNumber);
        }
    }

    public String toString() {
        return this.getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

}
