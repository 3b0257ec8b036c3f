/*
 * Fetches the receipt for the Long passed to execute from the payment server on a worker thread
 * and hands it to the caller on the UI thread unless cancelled. setErrorMsg receives the client's
 * error text, or the connection error string after an exception, and a non-empty message becomes
 * the error flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.Receipt;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetReceiptTask extends AsyncTask<Long, Void, Boolean> {
	private Receipt receipt;
	private Context context;
	private AsyncTaskCallback caller;

	public GetReceiptTask(Context context, AsyncTaskCallback gotFareCallback) {
		this.context = context;
		this.caller = gotFareCallback;
		// The receipt starts empty so the callback gets an object even when the request throws.
		this.receipt = new Receipt();
	}

	@Override
	protected Boolean doInBackground(Long... params) {
		String errorStr = "";
		
		try {
			BccPaymentClient paymentClient = new BccPaymentClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			receipt = paymentClient.getReceipt(bccApiHeader, params[0]);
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
			caller.handleCallback(receipt, AsyncTaskType.GET_RECEIPT, hasError);
		}
	}
}
