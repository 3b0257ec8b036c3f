/*
 * Submits a BookingRating through the service client and reports the outcome with no payload under
 * SAVE_RATING. The flag it returns comes from the boolean the client gives back, not from the
 * error text. It is true when saveRating returned false or threw, since response then keeps its
 * initial false. The error text is still set on the caller, falling back to the connection-error
 * string on any exception.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccServiceClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BookingRating;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SaveRatingTask extends AsyncTask < BookingRating, Void, Boolean > {

	private Context context = null;
	private AsyncTaskCallback caller = null;

	public SaveRatingTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
	}

	@Override
	protected Boolean doInBackground(BookingRating... params) {

		BccServiceClient serviceClient = new BccServiceClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);
		boolean response = false;
		String errorMsg = "";
		try {
			response = serviceClient.saveRating(header, params[0]);
			errorMsg = serviceClient.getError();
		} catch (Exception ex) {
			errorMsg = context.getString(R.string.error_connection_error);
		}

		caller.setErrorMsg(errorMsg);
		
		boolean toRet = false;
        if(!response) {
        	toRet = true;
        }
		return toRet;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		if(success != null)
			caller.handleCallback(null, AsyncTaskType.SAVE_RATING, success);
	}

}
