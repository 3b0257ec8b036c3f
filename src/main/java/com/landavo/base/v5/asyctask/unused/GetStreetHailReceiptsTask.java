/*
 * Fetches receipts from the payment API on a worker thread. Client and header are built inside the
 * try, so any exception, whether from setup or from the request, becomes the connection error
 * text. That text goes to the caller with setErrorMsg, and the return is true when it is
 * non-empty. Unless the task was cancelled, onPostExecute passes the receipts, the GET_RECEIPTS
 * type and that flag to handleCallback.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Receipt;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetStreetHailReceiptsTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private ArrayList<Receipt> receipts;

    public GetStreetHailReceiptsTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // Starts empty, so a request that throws leaves the callback with an empty list.
        receipts = new ArrayList<>();
    }

    protected Boolean doInBackground(Void... params) {
        String errMsg = "";

        try {
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));					// get the server option constant
            BccApiHeader header = Utilities.getBccApiHeader(context);

            receipts = client.getReceipts(header);
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        // Set before returning, so the message is in place when handleCallback runs on the UI
        // thread.
        caller.setErrorMsg(errMsg);

        return ( (errMsg.length()>0) );
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(receipts, AsyncTaskType.GET_RECEIPTS, result);
        }
    }
}
