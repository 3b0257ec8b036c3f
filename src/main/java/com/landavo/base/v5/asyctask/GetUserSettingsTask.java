/*
 * Fetches the user settings list from the user service on a worker thread and passes it to the
 * caller with an error flag. The client's error text, or the connection error string when the
 * request throws, goes to setErrorMsg before onPostExecute, and a non-empty message means an
 * error.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.UserSetting;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetUserSettingsTask extends AsyncTask<Void, Void, Boolean> {
	private ArrayList<UserSetting> userSettings;
	private Context context;
	private AsyncTaskCallback caller;

	public GetUserSettingsTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// This empty list is what the caller receives if the request throws before the field is
		// replaced.
		this.userSettings = new ArrayList<UserSetting>();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		String errorStr = "";
		try {
			BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			userSettings = userClient.getUserSettings(bccApiHeader);
			errorStr = userClient.getError();
		} catch (Exception e) {
			errorStr = context.getResources().getString(R.string.error_connection_error);
		}
		
		caller.setErrorMsg(errorStr);		
		return errorStr.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(userSettings, AsyncTaskType.GET_USER_SETTINGS,
					hasError);
	}
}
