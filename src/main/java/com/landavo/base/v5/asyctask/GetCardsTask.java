/*
 * Loads payment cards on a worker thread and reports either one card or the full list. Passing a
 * string parameter selects single-card mode: the string goes to getCards and only the first card
 * returns under GET_ONE_CARD; with no parameter an empty string is sent and the list returns under
 * GET_CARDS.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetCardsTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private AsyncTaskCallback caller;
    private String error = "";
    public boolean messageShown = false;
    /**
     * Set in doInBackground and read in onPostExecute to pick the callback type and payload.
     */
    private boolean oneCard;

    private ArrayList<CardToDisplay> list = new ArrayList<>();

    public GetCardsTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        BccPaymentClient client = new BccPaymentClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        oneCard = params.length > 0;
        try {
            list = client.getCards(header, oneCard ? params[0] : "");
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }
        caller.setErrorMsg(error);

        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result != null) {
            if (oneCard) {
                // An empty CardToDisplay stands in when the list is null or empty, so the
                // single-card callback gets an object even when no card came back.
                CardToDisplay card = (list != null && list.size() > 0) ? list.get(0) : new CardToDisplay();
                caller.handleCallback(card, AsyncTaskType.GET_ONE_CARD, result);
            } else {
                caller.handleCallback(list, AsyncTaskType.GET_CARDS, result);
            }
        }
    }
}
