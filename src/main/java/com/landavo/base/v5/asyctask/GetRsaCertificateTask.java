/*
 * Downloads a certificate string from the payment server on a worker thread and passes it to the
 * caller with an error flag. The client's error text, or the connection error string if the
 * request throws, goes to setErrorMsg first. A non-empty message means an error.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetRsaCertificateTask extends AsyncTask<Void, Void, Boolean> {
	private String certificate64bStr, checksum;
	private Context context;
	private AsyncTaskCallback caller;

	public GetRsaCertificateTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// Starts empty and keeps that value if the request throws before returning.
		this.certificate64bStr = "";
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String errorStr = "";

		try {
			BccPaymentClient paymentClient = new BccPaymentClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);

			certificate64bStr = paymentClient.getCertificate(bccApiHeader);
			errorStr = paymentClient.getError();
		} catch (Exception ex) {
			errorStr = context.getString(R.string.error_connection_error);
		}

		caller.setErrorMsg(errorStr);
		return errorStr.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(certificate64bStr,
					AsyncTaskType.GET_RSA_CERTIFICATE, hasError);
	}
}
