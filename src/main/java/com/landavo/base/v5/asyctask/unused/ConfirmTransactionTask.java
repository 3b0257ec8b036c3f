/*
 * Confirms a payment transaction through the payment API on a worker thread, using the first
 * argument as its ID and sending along the tip set beforehand. doInBackground returns true for
 * failure and false for success. Unless the task was cancelled, onPostExecute forwards that flag
 * to handleCallback with no data and the CONFIRM_TRANSACTION type.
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

public class ConfirmTransactionTask extends AsyncTask<Long, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;

    /**
     * Starts at 0. setTip must be called before execute for another amount to reach
     * confirmTransaction, since doInBackground reads this field on the worker thread.
     */
    private int tip;

    public ConfirmTransactionTask(Context context, AsyncTaskCallback caller){
        this.context = context;
        this.caller = caller;

        tip = 0;
    }

    public void setTip(int tip){
        this.tip = tip;
    }

    protected Boolean doInBackground(Long... params) {
        boolean result = false;
        String errMsg = "";

        try {
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));
            BccApiHeader header = Utilities.getBccApiHeader(context);

            boolean taskResult = client.confirmTransaction(header, params[0], tip);
            if(taskResult) {
                // Success returns at once, so setErrorMsg is not called on this path.
                return false;
            } else {
                errMsg = client.getError();
                result = true;
            }
        } catch (Exception e){
            // result stays false here, but the non-empty connection text makes the return true.
            errMsg = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(errMsg);

        // A failed confirm returns true here, even when its client error is empty.
        return ( (errMsg.length()>0) ? true : result);
    }

    protected void onPostExecute(Boolean result) {
        if(!this.isCancelled()) {
            caller.handleCallback(null, AsyncTaskType.CONFIRM_TRANSACTION, result);
        }
    }
}
