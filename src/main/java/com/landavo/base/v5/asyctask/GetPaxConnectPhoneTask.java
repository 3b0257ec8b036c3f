/*
 * Looks up a phone number for the Long passed to execute on a worker thread and passes it to the
 * caller unless the task was cancelled. Unlike most tasks here it catches Throwable, so even
 * Errors thrown by the client become the connection error message given to setErrorMsg.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetPaxConnectPhoneTask extends AsyncTask<Long, Void, Boolean> {
	private Context context;
	private AsyncTaskCallback caller;
	private String paxConnectDriverPhoneNo;

	public GetPaxConnectPhoneTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// Starts as an empty string so the callback gets a non-null value if the lookup throws.
		paxConnectDriverPhoneNo = new String();
	}

	@Override
	protected Boolean doInBackground(Long... params) {
		String errorStr = "";
		
		try {
			BccBookingClient bookingClient = new BccBookingClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			paxConnectDriverPhoneNo = bookingClient.getPaxConnectNumberV0(bccApiHeader, params[0]);
			errorStr = bookingClient.getError();
		} catch (Throwable t) {
			errorStr = context.getString(R.string.error_connection_error);
		}
		
		caller.setErrorMsg(errorStr);		
		return errorStr.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (!this.isCancelled()) {
			caller.handleCallback(paxConnectDriverPhoneNo,
					AsyncTaskType.PAX_CONNECT_PHONE, hasError);
		}
	}
}
