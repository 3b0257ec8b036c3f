/*
 * Creates a cab chat message group from the group passed as the first argument, acting as the USER
 * type, on a worker thread. The group the server returns is kept in rspGroup. doInBackground
 * passes the client's error text to setErrorMsg and returns true when that text is non-empty.
 * onPostExecute hands rspGroup, the CREATE_CABCHAT_GROUP type and that flag to handleCallback.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccCabChatClient;
import com.landavo.api.global.CabChatMessageUserType;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class CreateMessageGroupTask extends AsyncTask<CabChatMessageGroup, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private CabChatMessageGroup rspGroup;

    public CreateMessageGroupTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // If createMessageGroup throws, rspGroup is never reassigned, and the callback receives
        // this newly built group together with a failure flag of true.
        rspGroup = new CabChatMessageGroup();
    }

    protected Boolean doInBackground(CabChatMessageGroup... params) {
        // Built outside the try, so an exception here is not converted into the connection error
        // text.
        BccCabChatClient client = new BccCabChatClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        boolean result = false;
        String errMsg = "";

        try {
            rspGroup = client.createMessageGroup(header, CabChatMessageUserType.USER, params[0]);
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errMsg);

        // result is never changed, so the return is just whether errMsg has any characters.
        return ( (errMsg.length()>0) ? true : result);
    }

    protected void onPostExecute(Boolean result) {
        if(result != null) {
            caller.handleCallback(rspGroup, AsyncTaskType.CREATE_CABCHAT_GROUP, result);
        }
    }
}
