/*
 * Fetches the payment transaction whose ID is the first argument on a worker thread and returns it
 * to the caller. The client's error text, or the connection error text on any exception, goes to
 * setErrorMsg. The return is true when that text is non-empty. Unless the task was cancelled,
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

public class GetTransactionTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private Transaction txn;

    public GetTransactionTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // Kept when the request throws, so the callback then receives this new Transaction.
        txn = new Transaction();
    }

    protected Boolean doInBackground(Long... params) {
        boolean result = false;
        String errMsg = "";

        try {
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));					// get the server option constant
            BccApiHeader header = Utilities.getBccApiHeader(context);

            // A null first argument makes longValue throw, which the catch reports as the
            // connection error.
            txn = client.getTransaction(header, params[0].longValue());
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errMsg);

        // result stays false, so the flag depends only on the error text.
        return ( (errMsg.length() > 0) ? true : result );
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(txn, AsyncTaskType.GET_TRANSACTION, result);
        }
    }
}
