/*
 * Asks the server to verify a mobile number on a background thread and reports back through an
 * AsyncTaskCallback. doInBackground passes two Strings and two Doubles from params, in order, with
 * the context's API header to verifyMobileNumberV2 and keeps the boolean reply in a field. The
 * error text goes to setErrorMsg. onPostExecute then passes the stored reply as the result object
 * and an error flag as the third argument.
 */
package com.landavo.base.v5.asyctask.mobilenumber;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccPhoneNumberClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class MobileNumberVerificationTask extends AsyncTask<Object, Void, Boolean>
{
	private Context context;
	private AsyncTaskCallback caller;
	/**
	 * Holds the server's reply; it is separate from the Boolean parameter of onPostExecute, which
	 * carries the error flag.
	 */
	private boolean result;

	public MobileNumberVerificationTask(Context context, AsyncTaskCallback caller)
	{
		this.context = context;
		this.caller = caller;
	}

	@Override
	protected Boolean doInBackground(Object... params)
	{
		BccPhoneNumberClient client = new BccPhoneNumberClient(Utilities.getServerOption(context));
		BccApiHeader apiHeader = Utilities.getBccApiHeader(context);
		String errorMessage;

		try
		{
			result = client.verifyMobileNumberV2(
					apiHeader, (String) params[0], (String) params[1], (Double) params[2], (Double) params[3]);
			errorMessage = client.getError();
		}
		catch (Exception e)
		{
			// An exception without a message falls back to its description for the length check below.
			errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
		}

		caller.setErrorMsg(errorMessage);
		// The flag depends on the error text, not on the reply: a reply of false with an empty
		// error gives false.
		return errorMessage.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result != null)
		{
			// this.result is the stored reply, while the bare result is the error flag returned by
			// doInBackground.
			caller.handleCallback(this.result, AsyncTaskType.MOBILE_NUMBER_VALIDATE, result);
		}
	}
}
