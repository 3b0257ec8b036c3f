/*
 * Saves a Card through the MPS client, always against the MPS_PROD server option instead of
 * Utilities.getServerOption, and returns the resulting CardToDisplay to the callback as SAVE_CARD.
 * The logged-in user is read from SharedPreferencesHelper when the task runs, while the MPS
 * profile and device data are fixed when the task is built. On any exception the error becomes the
 * connection-error text, otherwise the client's message, and it is set on the caller before the
 * flag is returned.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccApiClient;
import com.landavo.api.client.BccMPSClient;
import com.landavo.api.ro.Card;
import com.landavo.api.ro.CardToDisplay;
import com.landavo.api.ro.MPSProfile;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

public class SaveCardTask extends AsyncTask<Card, Void, Boolean> {

    /**
     * Stays null when saving throws, and the callback then receives null.
     */
    CardToDisplay card;
    private Context context = null;
    private MPSProfile mpsProfile = null;
    private String deviceData = "";
    private AsyncTaskCallback caller = null;
    private SharedPreferencesHelper sharedPreferencesHelper = null;

    public SaveCardTask(Context context, AsyncTaskCallback caller, MPSProfile mpsProfile, String deviceData) {
        this.context = context;
        this.caller = caller;
        this.mpsProfile = mpsProfile;
        this.deviceData = deviceData;

        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    protected Boolean doInBackground(Card...params) {

        String errorMsg = "";

        try {
            BccMPSClient mpsClient = new BccMPSClient(BccApiClient.BccApiServerOption.MPS_PROD);
            card = mpsClient.saveCard(sharedPreferencesHelper.getLoggedInUserV2(), params[0], deviceData, mpsProfile);
            errorMsg = mpsClient.getError();
        } catch (Exception ex) {
            errorMsg = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(errorMsg);

        boolean toRet = false;
        if (errorMsg.length() > 0) {
            toRet = true;
        }
        return toRet;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (success != null) {
            caller.handleCallback(card, AsyncTaskType.SAVE_CARD, success);
        }
    }

}
