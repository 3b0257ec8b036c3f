/*
 * Loads an MPS profile from the payment server on a worker thread and delivers it to the caller on
 * the UI thread. The error text goes to setErrorMsg before handleCallback runs: either the
 * client's message, or the connection error string after an exception. A non-empty message makes
 * the error flag true.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.MPSProfile;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetMPSProfile extends AsyncTask<Void, Void, Boolean> {
	private MPSProfile mpsProfile;
	private Context context;
	private AsyncTaskCallback caller;

	public GetMPSProfile(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;		
		// Starts as an empty profile so the callback still receives an object when the request
		// throws before assigning it.
		this.mpsProfile = new MPSProfile();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		String errorMsg = "";
		
		try {
			BccPaymentClient paymentClient = new BccPaymentClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			mpsProfile = paymentClient.getMPSProfile(bccApiHeader);
			errorMsg = paymentClient.getError();
		} catch (Exception ex) {
			errorMsg = context.getString(R.string.error_connection_error);
		}
		
		caller.setErrorMsg(errorMsg);		
		return errorMsg.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(mpsProfile, AsyncTaskType.GET_MPS_PROFILE,
					hasError);
	}
}
