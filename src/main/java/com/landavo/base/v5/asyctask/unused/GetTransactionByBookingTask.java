/*
 * Fetches a payment transaction on a worker thread using two string arguments: the first is parsed
 * as a long, and the second is passed through unchanged. doInBackground forwards the error text
 * with setErrorMsg and returns true when that text is non-empty. Unless the task was cancelled,
 * onPostExecute passes the Transaction, the GET_TRANSACTION type and that flag to handleCallback.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Transaction;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetTransactionByBookingTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private Transaction txn;

    public GetTransactionByBookingTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // Kept when the lookup throws, so the callback gets this new Transaction with a flag of
        // true.
        txn = new Transaction();
    }

    protected Boolean doInBackground(String... params) {
        String errMsg = "";

        try {
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));					// get the server option constant
            BccApiHeader header = Utilities.getBccApiHeader(context);

            // Long.parseLong throws NumberFormatException for text such as "12a", and fewer than
            // two arguments throw an index error; both are caught and reported as the connection
            // error.
            txn = client.getTransaction(header, Long.parseLong(params[0]), params[1]);
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errMsg);

        return ( (errMsg.length() > 0) );
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(txn, AsyncTaskType.GET_TRANSACTION, result);
        }
    }
}
