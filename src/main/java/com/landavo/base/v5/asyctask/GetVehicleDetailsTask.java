/*
 * Fetches vehicle details for the String passed to execute on a worker thread and hands them to
 * the caller with an error flag. The client's error text, or the connection error string when the
 * request throws, goes to setErrorMsg first, and a non-empty message sets the flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccVehicleClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccVehicle;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetVehicleDetailsTask extends AsyncTask<String, Void, Boolean> {
	private BccVehicle vehicle;
	private Context context;
	private AsyncTaskCallback caller;

	public GetVehicleDetailsTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		this.vehicle = new BccVehicle();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Created outside the try, so an exception from these calls is not turned into the
		// connection error message.
		BccVehicleClient vehicleClient = new BccVehicleClient(Utilities.getServerOption(context));
		BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
		
		String errorStr = "";
		
		try {
			vehicle = vehicleClient.getVehicleDetails(bccApiHeader, params[0]);
			errorStr = vehicleClient.getError();			
		} catch (Exception ex) {
			errorStr = context.getString(R.string.error_connection_error);
		}

		caller.setErrorMsg(errorStr);
		return errorStr.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(vehicle, AsyncTaskType.GET_VEHICLE_DETAILS,
					hasError);
	}
}
