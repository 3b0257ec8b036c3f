/*
 * Sends a referral code with a suburb, state and coordinates to the user client and reports only
 * the outcome, under SET_REFERRAL_CODE. The five parameters are read in a fixed order: referral
 * code, suburb name and state as Strings, then latitude and longitude as Double objects. The flag
 * is true when an error text is set.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SetReferralCodeTask extends AsyncTask<Object, Void, Boolean> {

	private Context context = null;
	private AsyncTaskCallback caller = null;
	
	private String referralCode = "";
	private String suburbName = "";
	private String state = "";
	private double latitude = 0;
	private double longitude = 0;

	public SetReferralCodeTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
        BccApiHeader header = Utilities.getBccApiHeader(context);

		String errorMsg = "";
		boolean toRet = false;
		try {
			// The casts happen inside the try, so too few parameters or a wrong type is reported
			// as the connection-error message and does not crash the task.
			referralCode = (String) params[0];
			suburbName = (String) params[1];
			state = (String) params[2];
			// A null latitude or longitude fails the unboxing and ends up in the same catch.
			latitude = (Double) params[3];
			longitude = (Double) params[4];
			userClient.setReferralCodeV2(header, referralCode, suburbName, state, latitude, longitude);
			errorMsg = userClient.getError();
		} catch (Exception ex) {
			errorMsg = context.getString(R.string.error_connection_error);
		}
		caller.setErrorMsg(errorMsg);

		if (errorMsg.length() > 0) {
			toRet = true;
		}

		return toRet;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		caller.handleCallback(null, AsyncTaskType.SET_REFERRAL_CODE, success);
	}

}
