/*
 * Sends an updated list of subsidy schemes to the user API on a worker thread and reports only
 * success or failure back to the caller. The list arrives as the first execute argument.
 * doInBackground forwards the client's error text with setErrorMsg and returns true when that text
 * is non-empty. onPostExecute calls handleCallback with no data, the PUT_SUBSIDY_SCHEME type and
 * that flag.
 */
package com.landavo.base.v5.asyctask.subsidy;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeDataBinder;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class PutSubsidySchemeTask extends AsyncTask<Object, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private ArrayList<SubsidySchemeDataBinder> subsidyData = new ArrayList<>();

    private String error;

    public PutSubsidySchemeTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;
        this.error = "";
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Built outside the try, so an exception here is not converted into the connection error
        // text.
        BccUserClient client = new BccUserClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        boolean result = false;

        try {
            // The unchecked cast means a missing first argument, or one that is not an ArrayList,
            // throws here inside the try and is reported as the connection error.
            subsidyData = (ArrayList)params[0];
            client.updateSubsidyScheme(header, subsidyData);
            error = client.getError();
            caller.setErrorMsg(error);
        } catch (Exception e){
            error = context.getString(R.string.error_connection_error);
            caller.setErrorMsg(error);
        }

        // result stays false, so the return is simply whether error has any characters.
        return ( (error.length() > 0) ? true : result );
    }

    protected void onPostExecute(Boolean result) {
        caller.handleCallback(null, AsyncTaskType.PUT_SUBSIDY_SCHEME, result);
    }
}
