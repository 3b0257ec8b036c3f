/*
 * Signs a user in by passing two string parameters to facebookSignInV2 and hands the returned
 * BccUserV2 to the caller under FACEBOOK_SIGN_IN.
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

public class FacebookSignInTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private AsyncTaskCallback caller;
    private BccUserV2 returnedUser;

    public FacebookSignInTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        // An empty user is the payload when the sign-in call throws before assigning returnedUser.
        this.returnedUser = new BccUserV2();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String error = null;

        BccUserClient client = new BccUserClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            returnedUser = client.facebookSignInV2(header, params[0], params[1]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True when the error text is non-empty, which is how the caller tells failure from
        // success.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Calls back with no null or cancellation check, so the callback runs whenever
        // onPostExecute does.
        caller.handleCallback(returnedUser, AsyncTaskType.FACEBOOK_SIGN_IN, result);
    }
}
