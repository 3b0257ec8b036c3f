/*
 * Fetches the subsidy schemes from the user API on a worker thread and hands them to the caller on
 * the UI thread. doInBackground stores the list and the error text in fields, sends that text to
 * the caller with setErrorMsg, and returns true when the text is non-empty. onPostExecute then
 * passes the list, the GET_SUBSIDY_SCHEME type and that failure flag to handleCallback, so the
 * message is set before the data arrives.
 */
package com.landavo.base.v5.asyctask.subsidy;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetSubsidySchemeTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Starts as an empty list, so if the request throws, the callback receives this empty list.
     */
    private ArrayList<SubsidySchemeModel> subsidyResults = new ArrayList<>();
    private String error;

    public GetSubsidySchemeTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;
        this.error = "";
    }

    protected Boolean doInBackground(Void... params) {
        // Built outside the try, so an exception while creating the client or header is not turned
        // into the connection error text.
        BccUserClient client = new BccUserClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            subsidyResults = client.getSubsidyScheme(header);
            error = client.getError();
            caller.setErrorMsg(error);
        } catch (Exception e){
            // An exception of any kind, not only a network one, is reported with this connection
            // error text, so the flag comes out true.
            error = context.getString(R.string.error_connection_error);
            caller.setErrorMsg(error);
        }

        return ( (error.length() > 0) );
    }

    protected void onPostExecute(Boolean result) {
        if(result != null){
            caller.handleCallback(subsidyResults, AsyncTaskType.GET_SUBSIDY_SCHEME, result);
        }
    }
}
