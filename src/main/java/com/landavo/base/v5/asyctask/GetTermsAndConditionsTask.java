/*
 * Loads the terms and conditions from the user service on a worker thread and passes only the
 * first entry to the caller, or null when the list is empty. The client's error text, or the
 * connection error string after an exception, goes to setErrorMsg before the callback. A non-empty
 * message sets the error flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.TermsAndConditions;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetTermsAndConditionsTask extends AsyncTask<Void, Void, Boolean> {
	private ArrayList<TermsAndConditions> termsAndConditions;
	private Context context;
	private AsyncTaskCallback caller;

	public GetTermsAndConditionsTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		this.termsAndConditions = new ArrayList<TermsAndConditions>();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		String errorStr = "";
		try {
			BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			termsAndConditions = userClient.getTermsAndConditions(bccApiHeader);
			errorStr = userClient.getError();
		} catch (Exception e) {
			errorStr = context.getString(R.string.error_connection_error);
		}

		caller.setErrorMsg(errorStr);		
		return errorStr.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null) {
			// Checking the size before get(0) means an empty list gives a null result instead of
			// IndexOutOfBoundsException. That includes the initial list kept after an exception.
			if (termsAndConditions.size() > 0)
				caller.handleCallback(termsAndConditions.get(0),
						AsyncTaskType.GET_TERMS_AND_CONDITIONS, hasError);
			else
				caller.handleCallback(null, AsyncTaskType.GET_TERMS_AND_CONDITIONS, hasError);
		}
	}
}
