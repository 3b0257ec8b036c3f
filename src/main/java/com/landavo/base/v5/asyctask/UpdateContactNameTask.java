/*
 * Calls the user client's contact-name update in the background and passes the returned BccUserV2
 * to the callback as UPDATE_CONTACT_NAME. The message set on the caller is the client's error, or
 * the connection-error string when anything throws. The flag is true when that message is
 * non-empty.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUserV2;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

/**
 * Updates the contact name from params[0] and params[1] and hands back the returned user.
 */
public class UpdateContactNameTask extends AsyncTask < String, Void, Boolean > {

	private Context context = null;
	private AsyncTaskCallback caller = null;
	private BccUserV2 returnedUser = null;

	public UpdateContactNameTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// Empty default, so the callback gets a user object and not null when the update throws.
		this.returnedUser = new BccUserV2();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);

		String errorMsg = "";
		boolean toRet = false;
		try {
			returnedUser = userClient.updateContactNameV2(header, params[0], params[1]);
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
		caller.handleCallback(returnedUser, AsyncTaskType.UPDATE_CONTACT_NAME, success);
	}

}
