/*
 * Fetches country codes from the phone-number client on a worker thread and hands the list to the
 * caller under GET_COUNTRY_CODES, after storing the error message on the caller in doInBackground.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPhoneNumberClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.CountryCode;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetCountryCodesTask extends AsyncTask<String, Void, Boolean> {

    private AsyncTaskCallback caller;
    private Context context;
    private ArrayList<CountryCode> countryCodes;

    public GetCountryCodesTask(Context context, AsyncTaskCallback caller) {
        this.context = context;
        this.caller = caller;
        // Empty list stays as the payload when getCountryCodesV2 throws.
        this.countryCodes = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String error;

        BccPhoneNumberClient client = new BccPhoneNumberClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

        try {
            countryCodes = client.getCountryCodesV2(header);
            error = client.getError();
        } catch (Exception e) {
            error = context.getString(R.string.error_connection_error);
        }

        caller.setErrorMsg(error);
        // True when the error text is non-empty, the failure flag the callback receives.
        return error.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Runs the callback with no null or cancellation check.
        caller.handleCallback(countryCodes, AsyncTaskType.GET_COUNTRY_CODES, result);
    }

}
