/*
 * Loads app features for one integer parameter from the app client on a worker thread and passes
 * the list under GET_APP_FEATURE. The client and header are built inside the try, so a failure
 * there is reported as a connection error too.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccAppClient;
import com.landavo.api.ro.AppFeature;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class GetAppFeaturesBySuburbTask extends AsyncTask<Integer, Void, Boolean> {

    private AsyncTaskCallback caller;
    private Context context;
    private ArrayList<AppFeature> appFeatures;

    public GetAppFeaturesBySuburbTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        // Empty list is the payload when the client call throws before assigning appFeatures.
        this.appFeatures = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        String error;

        try {
            BccAppClient client = new BccAppClient(Utilities.getServerOption(context));
            appFeatures = client.getAppFeatures(Utilities.getBccApiHeader(context), params[0]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getResources().getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True for non-empty error text, which handleCallback receives as the failure flag.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            caller.handleCallback(appFeatures, AsyncTaskType.GET_APP_FEATURE, result);
        }
    }

}
