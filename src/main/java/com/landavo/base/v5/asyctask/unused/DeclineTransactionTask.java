/*
 * Declines the payment transaction whose ID is the first argument, through the payment API on a
 * worker thread. A true reply from declineTransaction returns false straight away and skips
 * setErrorMsg. A false reply fetches the client's error text and sets result, and an exception
 * uses the connection error text. Unless the task was cancelled, onPostExecute forwards the flag
 * with no data and the DECLINE_TRANSACTION type.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class DeclineTransactionTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    public DeclineTransactionTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;
    }

    protected Boolean doInBackground(Long... params) {
        boolean result = false;
        String errMsg = "";

        try {
            // Built inside the try, so a failure here is reported as a connection error rather
            // than leaving doInBackground.
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));
            BccApiHeader header = Utilities.getBccApiHeader(context);

            boolean taskResult = client.declineTransaction(header, params[0]);
            if(taskResult) {
                return false;
            } else {
                errMsg = client.getError();
                result = true;
            }
        } catch (Exception e){
            // result stays false on this path; the return is true only because this text is
            // non-empty.
            errMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errMsg);

        // A decline that returns false is reported as failure even with an empty client error.
        return ( (errMsg.length()>0) ? true : result);
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(null, AsyncTaskType.DECLINE_TRANSACTION, result);
        }
    }
}
