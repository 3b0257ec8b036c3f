/*
 * Sends params[0] to the user client's Google sign-in call in the background and returns the
 * resulting BccUserV2 through handleCallback with the GOOGLE_SIGN_IN type. Any thrown exception is
 * replaced by the localized connection-error string; otherwise the client's own error text is
 * used. Either way the text is stored on the caller before the flag, true when the text is
 * non-empty, reaches onPostExecute.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GoogleSignInTask extends AsyncTask < String, Void, Boolean > {

    private Context context = null;
    private AsyncTaskCallback caller = null;
    private BccUserV2 returnedUser = null;

    public GoogleSignInTask(Context context, AsyncTaskCallback activity) {
        this.context = context;
        this.caller = activity;
        // Default empty user, which the callback receives if the request throws.
        returnedUser = new BccUserV2();
    }

    @Override
    protected Boolean doInBackground(String...params) {
        BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        String errorMsg = "";
        boolean toRet = false;
        try {
            returnedUser = userClient.googleSignInV2(header, params[0]);
            errorMsg = userClient.getError();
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
        caller.handleCallback(returnedUser, AsyncTaskType.GOOGLE_SIGN_IN, success);
    }

}
