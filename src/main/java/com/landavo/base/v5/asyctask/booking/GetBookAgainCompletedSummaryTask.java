/*
 * Loads summaries of completed bookings on a background thread for an AsyncTaskCallback and takes
 * no input parameters. The booking client and API header come from the context. The returned list
 * and the client's error are stored in fields, and the error, or a localized connection error if
 * the request throws, goes to setErrorMsg. Unless the task is cancelled, onPostExecute delivers
 * the list under GET_COMPLETED_BOOKING_HISTORY with a flag that is true when the error text is
 * non-empty.
 */
package com.landavo.base.v5.asyctask.booking;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccBookingClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccBooking;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetBookAgainCompletedSummaryTask extends AsyncTask<Void, Void, Boolean>
{
	private AsyncTaskCallback caller;
	private Context context;
	/**
	 * Starts as an empty list, which the callback receives when the request throws before
	 * reassignment.
	 */
	private ArrayList<BccBooking> completedBookingSummaries = new ArrayList<BccBooking>();
	private String error;

	public GetBookAgainCompletedSummaryTask(Context context, AsyncTaskCallback caller)
	{
		this.context = context;
		this.caller = caller;
		this.error = "";
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		BccBookingClient client = new BccBookingClient(Utilities.getServerOption(context));
		BccApiHeader apiHeader = Utilities.getBccApiHeader(context);

		try
		{
			completedBookingSummaries = client.getBookingCompletedSummary(apiHeader);
			error = client.getError();
			// The client's error reaches the caller; the connection error set in the catch is
			// passed on as well.
			caller.setErrorMsg(error);
		}
		catch (Exception e)
		{
			error = context.getString(R.string.error_connection_error);
			caller.setErrorMsg(error);
		}
		// For example, an error of "" yields false, while the connection error string yields true.
		return error.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (isCancelled() == false)
		{
			caller.handleCallback(completedBookingSummaries, AsyncTaskType.GET_COMPLETED_BOOKING_HISTORY, result);
		}
	}
}
