/*
 * Runs a single terms-agreement call off the UI thread and reports through AsyncTaskCallback. The
 * error text goes to setErrorMsg, then onPostExecute delivers AGREE_TERMS_AND_CONDITIONS with a
 * null response and a flag that is true whenever that text is non-empty.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

/**
 * Records the user's agreement to the terms whose id is the first parameter.
 */
public class AgreeTermsAndConditionsTask extends AsyncTask<Integer, Void, Boolean> {
	private Context context;
	private AsyncTaskCallback caller;

	public AgreeTermsAndConditionsTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Starts empty, so a call that completes with an empty client error yields false.
		String errorStr = "";
		try {
			BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);

			// Passes true as the agreement. A missing params[0] throws inside the try and is
			// reported as the connection error.
			userClient.agreeTermsAndConditions(bccApiHeader, params[0], true);
			errorStr = userClient.getError();
		} catch (Exception e) {
			errorStr = context.getString(R.string.error_connection_error);
		}

		caller.setErrorMsg(errorStr);
		return errorStr.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null) {
			caller.handleCallback(null, AsyncTaskType.AGREE_TERMS_AND_CONDITIONS, hasError);
		}
	}
}
