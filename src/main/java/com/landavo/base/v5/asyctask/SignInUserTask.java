/*
 * Validates a user with params[0] and params[1] through the user client and returns the BccUserV2
 * to the callback as VALIDATE_USER. On success the returned user is filled with the same two
 * values as contactEmail and password, so the callback receives them on that object. Errors use
 * the exception's own message, or its toString when there is none, instead of a fixed string.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SignInUserTask extends AsyncTask < String, Void, Boolean > {

	private Context context = null;
	private AsyncTaskCallback caller = null;
	private BccUserV2 returnedUser = null;

	public SignInUserTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		this.returnedUser = new BccUserV2();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);
		
		String errorMsg = "";
		boolean toRet = false;
		try {
			returnedUser = userClient.validateUserV2(header, params[0], params[1]);
			// If the client returns null, this assignment throws and the exception text becomes
			// the error.
			returnedUser.password = params[1];
			returnedUser.contactEmail = params[0];
			errorMsg = userClient.getError();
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
		caller.handleCallback(returnedUser, AsyncTaskType.VALIDATE_USER, success);
	}

}
