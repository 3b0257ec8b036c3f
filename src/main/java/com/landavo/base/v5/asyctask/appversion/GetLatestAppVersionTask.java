/*
 * Asks the service for the latest app version on a background thread and hands the AppVersion to
 * an AsyncTaskCallback. doInBackground reads nothing from its String parameters. It builds a
 * service client and header from the context, stores the reply, and passes either the client's
 * error or the exception text to setErrorMsg. onPostExecute then sends the version with a flag
 * that is true when that text is non-empty.
 */
package com.landavo.base.v5.asyctask.appversion;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccServiceClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.appversion.AppVersion;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetLatestAppVersionTask extends AsyncTask<String, Void, Boolean>
{
    private AsyncTaskCallback caller;
    private Context context;
    /**
     * Stays null when the request throws, so the callback can receive null here.
     */
    private AppVersion appVersion;

    public GetLatestAppVersionTask(Context context, AsyncTaskCallback caller)
    {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        String errorMessage;

        // Built outside the try, so exceptions from client or header setup propagate instead of
        // becoming an error message.
        BccServiceClient client = new BccServiceClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try
        {
            appVersion =  client.getLatestAppVersion(header);
            errorMessage = client.getError();
        }
        catch (Exception e)
        {
            // The exception message may be null, so fall back to the exception description.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        caller.setErrorMsg(errorMessage);
        return errorMessage.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Runs without a cancellation check, passing the version even when the error flag is true.
        caller.handleCallback(appVersion, AsyncTaskType.GET_LATEST_APP_VERSION, result);
    }
}
