/*
 * Creates a payment transaction on a worker thread from the request passed as the first argument,
 * and returns the created Transaction to the caller. Client construction sits inside the try, so a
 * failure while building the client or header is also reported with the connection error text. If
 * the task was cancelled, onPostExecute skips handleCallback; otherwise it passes txn, the
 * CREATE_TRANSACTION type and the failure flag.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Transaction;
import com.landavo.api.ro.TransactionRequest;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class CreateTransactionTask extends AsyncTask<TransactionRequest, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    private Transaction txn;

    public CreateTransactionTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        // Kept when the call throws, so the callback then gets this new Transaction with a flag of
        // true.
        txn = new Transaction();
    }

    protected Boolean doInBackground(TransactionRequest... params) {
        boolean result = false;
        String errMsg = "";

        try {
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));					// get the server option constant
            BccApiHeader header = Utilities.getBccApiHeader(context);

            txn = client.createTransaction(header, params[0]);
            errMsg = client.getError();
        } catch (Exception e){
            errMsg = context.getString(R.string.error_connection_error);
        }
        // Set before the return, so the message is in place when onPostExecute later calls
        // handleCallback.
        caller.setErrorMsg(errMsg);

        return ( (errMsg.length()>0) ? true : result);
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(txn, AsyncTaskType.CREATE_TRANSACTION, result);
        }
    }
}
