/*
 * Fetches a list of cab chat message groups through getGroupsUnreadMessages, as the USER type, on
 * a worker thread. doInBackground forwards the error text with setErrorMsg and returns true when
 * that text is non-empty. onPostExecute passes the list, the GET_ALL_GROUPS_UNREAD_MESSAGES type
 * and that flag to handleCallback.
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

import java.util.ArrayList;

public class GetUnreadMessagesForAllGroupsTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private ArrayList<CabChatMessageGroup> rspGroups;

    public GetUnreadMessagesForAllGroupsTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // Starts empty, so a request that throws leaves the callback with an empty list.
        rspGroups = new ArrayList<>();
    }

    protected Boolean doInBackground(Void... params) {
        // Built outside the try, so an exception here is not converted into the connection error
        // text.
        BccCabChatClient client = new BccCabChatClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        String errMsg = "";

        try {
            rspGroups = client.getGroupsUnreadMessages(header, CabChatMessageUserType.USER);
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        // Called before returning, so the message is already set when handleCallback runs on the
        // UI thread.
        caller.setErrorMsg(errMsg);

        return ( (errMsg.length()>0) );
    }

    protected void onPostExecute(Boolean result) {
        if(result != null) {
            caller.handleCallback(rspGroups, AsyncTaskType.GET_ALL_GROUPS_UNREAD_MESSAGES, result);
        }
    }
}
