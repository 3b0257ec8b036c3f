/*
 * Saves a Card's settings through the payment client off the main thread and returns the same Card
 * to the callback as SAVE_CARD_SETTING. onPreExecute records a start time on the main thread, and
 * onPostExecute logs the elapsed milliseconds, so the fields carry state across the task's stages.
 * The flag is true when an error message was produced, and a null message from the client counts
 * as no error.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Card;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SaveCardSettingTask extends AsyncTask<Card, Void, Boolean> {

    private Context context = null;
    private AsyncTaskCallback caller = null;
    /**
     * The card passed in, kept so onPostExecute can hand it back; it stays null if an exception
     * occurs before it is read from params.
     */
    Card card = null;
    long startTime = 0;
    public SaveCardSettingTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
        Log.i("ZZZZZ", "Start updating the card");
    }

    protected Boolean doInBackground(Card... params) {

        String errorMsg = "";

        try {
            BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));
            BccApiHeader header = Utilities.getBccApiHeader(context);
            card = params[0];
            client.saveCard(header, card);
            long endTime = System.currentTimeMillis();
            errorMsg = client.getError();
        } catch (Exception ex) {
            errorMsg = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(errorMsg);

        boolean toRet = false;
        if (errorMsg != null && errorMsg.length() > 0) {
            toRet = true;
        }
        return toRet;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // For example, a start at 1000 ms and a finish at 1250 ms logs "250 ms to update the
        // card."
        Log.i("ZZZZZ", (System.currentTimeMillis() - startTime) + " ms to update the card.");
        if (success != null) {
            caller.setErrorMsg("Update card failed.");
            caller.handleCallback(card, AsyncTaskType.SAVE_CARD_SETTING, success);
        }
    }
}
