/*
 * Sends the first booking given to execute to the booking client's save call off the main thread,
 * then hands the status response and a failure flag to the callback. The error text is pushed to
 * the caller from the background thread before the result returns, so the caller already has it
 * when handleCallback runs.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.response.BookingStatusResponse;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

/**
 * This async task will call the booking API to save an existing booking
 * with the supplied booking details.
 * 
 * 
 */
public class UpdateBookingTask extends AsyncTask<BccBooking, Void, Boolean> {

	private Context context;
	private AsyncTaskCallback caller;
	/**
	 * Starts as an empty response, so if the save call throws before assigning it, onPostExecute
	 * still passes this object rather than null.
	 */
	private BookingStatusResponse response;

	public UpdateBookingTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		this.response = new BookingStatusResponse();
	}

	@Override
	protected Boolean doInBackground(BccBooking... args) {
		BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);
		String error = "";
		try {
			// Only args[0] is used; calling execute with no booking throws inside the try and is
			// reported as a connection error.
			response = client.saveBooking(header, args[0]);
			error = client.getError();

		} catch (Exception e) {
			error = context.getString(R.string.error_connection_error);
		}
		caller.setErrorMsg(error);
		// True means failure; an empty client error counts as success.
		return error.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean resultFailed) {

		if (resultFailed != null)
			caller.handleCallback(response, AsyncTaskType.UPDATE_BOOKING, resultFailed);

	}

}
