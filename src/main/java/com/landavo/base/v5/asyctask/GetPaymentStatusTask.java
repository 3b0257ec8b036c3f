/*
 * Fetches the payment status for the Long passed to execute from the payment server on a worker
 * thread. It hands the status to the caller on the UI thread unless cancelled. The client's error
 * text, or the connection error string if the request throws, goes to setErrorMsg first, and a
 * non-empty message becomes the error flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BookingPaymentStatusDisplay;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetPaymentStatusTask extends AsyncTask<Long, Void, Boolean> {
	private Context context;
	private AsyncTaskCallback caller;
	private BookingPaymentStatusDisplay paymentStatus;

	public GetPaymentStatusTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// The empty default keeps the callback argument non-null when the request throws before
		// assignment.
		this.paymentStatus = new BookingPaymentStatusDisplay();
	}

	@Override
	protected Boolean doInBackground(Long... params) {
		String errorStr = "";
		
		try {
			BccPaymentClient paymentClient = new BccPaymentClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			paymentStatus = paymentClient.getPaymentStatus(bccApiHeader, params[0]);
			errorStr = paymentClient.getError();
		} catch (Exception ex) {
			errorStr = context.getString(R.string.error_connection_error);
		}

		caller.setErrorMsg(errorStr);		
		return errorStr.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (!this.isCancelled()) {
			caller.handleCallback(paymentStatus,
					AsyncTaskType.GET_PAYMENT_STATUS, hasError);
		}
	}
}
