/*
 * Obtains a Kount client token for a payment profile, first fetching that profile when none was
 * supplied. doInBackground makes the calls on a worker thread and reports any error text to the
 * caller through setErrorMsg. onPostExecute then wraps the token and the forBooking flag in a
 * Response and passes it to handleCallback with the error flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccApiClient;
import com.landavo.api.client.BccMPSClient;
import com.landavo.api.client.BccPaymentClient;
import com.landavo.api.exception.MyException;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.MPSProfile;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class GetKountClientTokenTask extends AsyncTask<Void, Void, Boolean> {
	private MPSProfile mpsProfile;
	private Context context;
	private AsyncTaskCallback caller;
	private String clientToken;
	private boolean forBooking;

	/**
	 * Result handed to the caller. clientToken keeps its initial empty value when the token call
	 * is not reached, and forBooking echoes the constructor argument.
	 */
	public static class Response {
		public boolean forBooking;
		public String clientToken;
		
		public Response(String clientToken, boolean forBooking) {
			this.clientToken = clientToken;
			this.forBooking = forBooking;
		}
	}

	public GetKountClientTokenTask(Context context, AsyncTaskCallback caller, MPSProfile mpsProfile, boolean forBooking) {
		this.context = context;
		this.caller = caller;
		this.mpsProfile = mpsProfile;
		this.clientToken = "";
		this.forBooking = forBooking;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean isError = true;
		String errorMsg = "";
		
		try {
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			// With no profile given, the profile comes from the payment server. An error there
			// returns true at once, so the token request is skipped and the Response carries an
			// empty token.
			if (mpsProfile == null) {
				BccPaymentClient paymentClient = new BccPaymentClient(Utilities.getServerOption(context));
				mpsProfile = paymentClient.getMPSProfile(bccApiHeader);
				String error = paymentClient.getError();
				if (error.length() > 0) {
					caller.setErrorMsg(error);
					return true;
				}
			}

			// The MPS client always targets MPS_PROD, unlike the payment client, which uses the
			// server option from Utilities.
			BccMPSClient bccMPSClient = new BccMPSClient(BccApiClient.BccApiServerOption.MPS_PROD);
			clientToken = bccMPSClient.getKountClientToken(mpsProfile);
			errorMsg = bccMPSClient.getError();
		} catch (MyException e) {
			errorMsg = context.getResources().getString(
					R.string.error_connection_error);
		} catch (Exception ex) {
			errorMsg = context.getResources().getString(
					R.string.error_connection_error);
		}
		
		// An empty message means success. A MyException sets the connection error message, so the
		// task reports an error.
		caller.setErrorMsg(errorMsg);		
		isError = errorMsg.length() > 0 ? true : false;

		return isError;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(new Response(clientToken, forBooking), AsyncTaskType.GET_KOUNT_CLIENT_TOKEN,
					hasError);
	}
}
