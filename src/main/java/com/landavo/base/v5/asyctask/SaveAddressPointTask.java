/*
 * Saves a BccAddress through the location client in the background and returns the new address
 * point id to the callback as SAVE_ADDRESS_POINT. The error text is set on the caller first: the
 * client's own message, or the connection-error string on any exception. The flag passed on is
 * true when that text is non-empty.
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

public class SaveAddressPointTask extends AsyncTask < BccAddress, Void, Boolean > {
	private Context context = null;
	private AsyncTaskCallback caller = null;
	/**
	 * Stays 0 when saving throws, so the callback then receives 0 as the id.
	 */
	private int addressPointId = 0;

	public SaveAddressPointTask(Context ctx, AsyncTaskCallback act) {
		this.context = ctx;
		this.caller = act;
	}
	
	@Override
	protected Boolean doInBackground(BccAddress... params) {
		String errorMsg = "";
        try {
        	BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
        	BccApiHeader header = Utilities.getBccApiHeader(context);
        	addressPointId = locationClient.saveAddressPoint(header, params[0]);
        	errorMsg = locationClient.getError();
		} catch (Exception e) {
			errorMsg = context.getString(R.string.error_connection_error);
		}
		caller.setErrorMsg(errorMsg);
		
		boolean toRet = false;
		if(errorMsg.length() > 0) {
			toRet = true;
		}
		return toRet;
	}
	
	@Override
	protected void onPostExecute(final Boolean success) {
		if(success != null) {
			caller.handleCallback(addressPointId, AsyncTaskType.SAVE_ADDRESS_POINT, success);
		}
	}

}
