/*
 * Asks the user service, in the background, to send a verification code for the given string
 * argument. The caller gets no data, only the REQUEST_VERIFICATION_CODE type and an error flag.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class RequestVerificationCodeTask extends AsyncTask<String, Void, Boolean>{

    private Context context;
    private AsyncTaskCallback caller;

    public RequestVerificationCodeTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        String errorMsg = "";
        // Stays false if the call throws, so a connection failure is reported as an error.
        boolean rspResult = false;
        try
        {
            BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
            rspResult = userClient.requestVerificationCodeV2(Utilities.getBccApiHeader(context), params[0]);
            errorMsg = userClient.getError(); //"" = OK
        }
        catch (Exception ce)
        {
            errorMsg = context.getResources().getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(errorMsg);
        // The error flag comes from the service's boolean reply rather than from errorMsg. A false
        // reply counts as failure even when getError returned an empty string, and a true reply
        // counts as success whatever the error text.
        return !rspResult;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(null, AsyncTaskType.REQUEST_VERIFICATION_CODE, result);
        }
    }
}
