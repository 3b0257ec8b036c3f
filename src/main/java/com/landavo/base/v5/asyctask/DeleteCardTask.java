/*
 * Deletes a stored card, named by the first string parameter, on a worker thread and reports the
 * outcome under DELETE_CARD with no payload object.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class DeleteCardTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    /**
     * Starts empty; replaced by the client's error, or by the connection error text when
     * deleteCard throws.
     */
    private String error = "";

    public DeleteCardTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean deleted = false;

        BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            deleted = client.deleteCard(header, params[0]);
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(error);
        // True when the card was not deleted, including when the call throws, since deleted then
        // stays false.
        return !deleted;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null) {
            // Passes null as the payload; only the Boolean and the error message set earlier carry
            // the outcome.
            caller.handleCallback(null, AsyncTaskType.DELETE_CARD, result);
        }
    }
}
