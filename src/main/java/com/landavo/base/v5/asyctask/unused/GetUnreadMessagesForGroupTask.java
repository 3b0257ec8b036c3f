/*
 * Fetches the unread chat messages of one message group on a background thread and hands them to
 * the caller on the UI thread. doInBackground builds a chat client and API header from the
 * context, stores the server's list in rspMessages and passes any error text to
 * caller.setErrorMsg. onPostExecute then hands that list to the caller with the
 * GET_UNREAD_MESSAGES type and a flag that is true when an error was recorded.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccCabChatClient;
import com.landavo.api.global.CabChatMessageUserType;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.api.ro.CabChatMessageSummary;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetUnreadMessagesForGroupTask extends AsyncTask<CabChatMessageGroup, Void, Boolean>{

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Starts as an empty list, so if the request throws before assigning it, the callback gets an
     * empty list rather than null.
     */
    private ArrayList<CabChatMessageSummary> rspMessages;

    public GetUnreadMessagesForGroupTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;

        this.rspMessages = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(CabChatMessageGroup... params) {
        String errorMsg = "";
        BccCabChatClient cabChatClient = new BccCabChatClient(Utilities.getServerOption(context));
        BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);

        // Only the first group argument is used; any further ones are ignored.
        CabChatMessageGroup msgGroup = params[0];

        try{
            rspMessages = cabChatClient.getUnreadMessages(bccApiHeader, CabChatMessageUserType.USER, msgGroup.groupId, 0);
            // The client reports failure through getError rather than by throwing; an empty string
            // counts as success below.
            errorMsg = cabChatClient.getError();
        }catch (Exception ex){
            errorMsg = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(errorMsg);
        // The Boolean means "failed": any non-empty error text gives true, and an empty string
        // gives false.
        return errorMsg.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result){
        if(result != null){
            caller.handleCallback(rspMessages, AsyncTaskType.GET_UNREAD_MESSAGES, result);
        }
    }
}
