/*
 * Validates a mobile number by passing params[0] and params[1] to the phone-number client and
 * hands the resulting PhoneNumber to the callback as VALIDATE_MOBILE. The error recorded on the
 * caller is the client's text, or, when the call throws, the exception's message with toString as
 * fallback. The flag is true when that text is non-empty.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPhoneNumberClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.PhoneNumber;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class ValidateMobileNumberTask extends AsyncTask < String, Void, Boolean > {

	private Context context = null;
	private AsyncTaskCallback caller = null;
	private PhoneNumber phoneNumber = null;

	public ValidateMobileNumberTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// Empty default, delivered to the callback when the request throws.
		phoneNumber = new PhoneNumber();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		BccPhoneNumberClient phoneNumberClient = new BccPhoneNumberClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);

		String errorMsg = "";
		boolean toRet = false;
		try {
			phoneNumber = phoneNumberClient.validateMobileNumberV2(header, params[0], params[1]);
			errorMsg = phoneNumberClient.getError();
		} catch (Exception ex) {
			errorMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		}
		caller.setErrorMsg(errorMsg);

		if (errorMsg.length() > 0) {
			toRet = true;
		}

		return toRet;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		caller.handleCallback(phoneNumber, AsyncTaskType.VALIDATE_MOBILE, success);
	}

}
