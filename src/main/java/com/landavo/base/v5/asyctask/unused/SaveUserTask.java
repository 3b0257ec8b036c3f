/*
 * Sends a BccUser to the user service to be saved. The user object the service returns goes back
 * to the caller with the SAVE_USER type and an error flag.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUser;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SaveUserTask extends AsyncTask<BccUser, Void, Boolean>{

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Starts as an empty user, so the callback gets an object rather than null when saveUser
     * throws before returning.
     */
    private BccUser returnedUser;

    public SaveUserTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        returnedUser = new BccUser();
    }

    @Override
    protected Boolean doInBackground(BccUser... params) {
        String errorMsg = "";
        BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
        BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);

        try{
            BccUser user = params[0];
            returnedUser = userClient.saveUser(bccApiHeader, user);
            // The password from the submitted user is copied onto the returned one, so the
            // caller's result holds the same password that was sent.
            returnedUser.password = user.password;
            errorMsg = userClient.getError();
        }catch (Exception ex){
            errorMsg = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(errorMsg);
        // True when any error text was recorded; an empty string is the only success case.
        return errorMsg.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(returnedUser, AsyncTaskType.SAVE_USER, result);
        }
    }
}
