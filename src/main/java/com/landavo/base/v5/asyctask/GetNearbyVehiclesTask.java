/*
 * Queries nearby vehicles on a worker thread and passes the list to the caller with an error flag.
 * execute takes three Doubles: the first two go straight to getNearByVehicles and the third is
 * truncated to an int. The client's error text, or the connection error string after an exception,
 * then goes to setErrorMsg.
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

import java.util.ArrayList;

public class GetNearbyVehiclesTask extends AsyncTask<Double, Void, Boolean> {
	private Context context;
	private AsyncTaskCallback caller;
	private ArrayList<BccVehicle> vehicles;

	public GetNearbyVehiclesTask(Context context,
			AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		vehicles = new ArrayList<BccVehicle>();
	}

	@Override
	protected Boolean doInBackground(Double... params) {
		// The client and header are built outside the try, so an exception here is not turned into
		// the connection error message.
		BccVehicleClient vehicleClient = new BccVehicleClient(Utilities.getServerOption(context));
		BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);

		String errorMsg;

		try {
			vehicles = vehicleClient.getNearByVehicles(bccApiHeader, params[0],
					params[1], params[2].intValue());
			errorMsg = vehicleClient.getError();
		} catch (Exception ex) {
			errorMsg = context.getString(R.string.error_connection_error);
		}
		
		caller.setErrorMsg(errorMsg);		
		
		return errorMsg.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(vehicles, AsyncTaskType.NEARBY_VEHICLE,
					hasError);
	}
}
