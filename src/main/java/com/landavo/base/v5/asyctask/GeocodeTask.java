/*
 * Turns a BccAddress into a LatLng through the location client on a worker thread and passes the
 * point to the caller under GEOCODE. Error text is set on the caller before the callback, and the
 * callback is skipped when the task was cancelled.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;
import com.google.android.gms.maps.model.LatLng;

public class GeocodeTask extends AsyncTask<BccAddress, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    /**
     * Stays null unless addressToLatlng returns a point, so the callback can receive null after a
     * failure.
     */
    private LatLng latLng;
    private String error;


    public GeocodeTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        error = "";
    }

    @Override
    protected Boolean doInBackground(BccAddress... params) {

        BccLocationClient client = new BccLocationClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);
        try {

            GeoPoint point = client.addressToLatlng(header, params[0]);
            // Built before getError is read; if point is null, the resulting exception is handled
            // as a connection error.
            latLng = new LatLng(point.latitude, point.longitude);
            error = client.getError();
            caller.setErrorMsg(error);
        } catch (Exception e) {
            // On an exception the connection error is passed to caller.setErrorMsg, like the
            // success path.
            error = context.getString(R.string.error_connection_error);
            caller.setErrorMsg(error);
        }
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            caller.handleCallback(latLng, AsyncTaskType.GEOCODE, result);
        }
    }
}
