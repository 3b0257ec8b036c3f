/*
 * Verifies one phone number off the main thread and reports only a failure flag to the callback,
 * with no result object.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

/**
 * This async task will verify the supplied contact phone number.
 * 
 * 
 */
public class VerifyContactPhoneTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private AsyncTaskCallback caller;

	public VerifyContactPhoneTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		String error = "";
		boolean success = false;
		try {
			BccUserClient client = new BccUserClient(Utilities.getServerOption(context));
			BccApiHeader header = Utilities.getBccApiHeader(context);

			success = client.verifyContactPhoneV2(header, args[0]);
			error = client.getError();

		} catch (Exception e) {
			// Unlike the sibling tasks, the exception's own message is reported, and getMessage
			// may be null.
			error = e.getMessage();
		}
		caller.setErrorMsg(error);
		
		// Failure follows the client's success flag, not the error text, so a non-empty error
		// alongside success true still counts as success.
		return !success;
	}

	@Override
	protected void onPostExecute(Boolean resultFailed) {

		if (resultFailed != null)
			caller.handleCallback(null, AsyncTaskType.VERIFY_CONTACT_PHONE, resultFailed);

	}

}
