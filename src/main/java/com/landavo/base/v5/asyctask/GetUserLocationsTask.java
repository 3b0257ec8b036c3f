/*
 * Loads the address list that getUserLocations returns from the location service on a worker
 * thread. It passes the list to the caller on the UI thread unless cancelled. The error text is
 * kept in a field, each branch of the try passes it to setErrorMsg, and a non-empty value becomes
 * the error flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetUserLocationsTask extends AsyncTask<Void, Void, Boolean> {
	private ArrayList<BccAddress> locations;
	private Context context;
	private AsyncTaskCallback caller;
	private String error;

	public GetUserLocationsTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		this.locations = new ArrayList<BccAddress>();
		this.error = "";
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Built before the try, so an exception from these two calls escapes doInBackground
		// instead of becoming the connection error message.
		BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
		BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
		
		try {
			locations = locationClient.getUserLocations(bccApiHeader);
			error = locationClient.getError();
			// Only reached on success. The connection error set in the catch is passed to
			// setErrorMsg there.
			caller.setErrorMsg(error);			
		} catch (Exception ex) {
			error = context.getString(R.string.error_connection_error);
			caller.setErrorMsg(error);
		}

		return error.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (!this.isCancelled()) {
			caller.handleCallback(locations, AsyncTaskType.GET_USER_LOCATIONS, hasError);
		}
	}
}
