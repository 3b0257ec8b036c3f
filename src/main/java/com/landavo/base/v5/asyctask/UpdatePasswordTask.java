/*
 * Sends params[0] to the user client's password update and reports the outcome under
 * UPDATE_PASSWORD with a null payload. The flag sent to the callback is derived from the error
 * text and is true when it is non-empty. An exception yields the connection-error string.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class UpdatePasswordTask extends AsyncTask < String, Void, Boolean > {

	private Context context = null;
	private AsyncTaskCallback caller = null;
	private boolean response = false;

	public UpdatePasswordTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		this.response = false;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);

		String errorMsg = "";
		boolean toRet = false;
		try {
			response = userClient.updatePasswordV2(header, params[0]);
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
		caller.handleCallback(null, AsyncTaskType.UPDATE_PASSWORD, success);
	}

}
