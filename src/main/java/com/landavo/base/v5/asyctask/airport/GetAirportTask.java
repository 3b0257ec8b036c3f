/*
 * Fetches a list of airports on a background thread and delivers it to an AsyncTaskCallback.
 * doInBackground turns objects[0] into text with String.valueOf and passes it, with objects[1] as
 * an Integer, to the location client. setErrorMsg receives the client's error, or a localized
 * connection error if the request throws. Unless the task is cancelled, onPostExecute passes the
 * list with a flag that is true when the error is non-empty.
 */
package com.landavo.base.v5.asyctask.airport;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.airport.AirportResult;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetAirportTask extends AsyncTask<Object, Void, Boolean>
{
	private AsyncTaskCallback caller;
	private Context context;
	/**
	 * Starts as an empty list, which the callback receives when the request throws before this
	 * field is reassigned.
	 */
	private ArrayList<AirportResult> airportResults = new ArrayList<AirportResult>();
	/**
	 * Begins as "" and is reassigned in both branches before the length check.
	 */
	private String error;

	public GetAirportTask(Context context, AsyncTaskCallback caller)
	{
		this.context = context;
		this.caller = caller;
		this.error = "";
	}

	@Override
	protected Boolean doInBackground(Object... objects)
	{
		BccLocationClient client = new BccLocationClient(Utilities.getServerOption(context));
		BccApiHeader apiHeader = Utilities.getBccApiHeader(context);
		try
		{
			// String.valueOf accepts any object, for example 42 becomes "42"; a second argument
			// that is not an Integer fails the cast and is caught as a connection error.
			airportResults = client.getAirports(apiHeader,String.valueOf(objects[0]),(Integer) objects[1]);
			error = client.getError();
			// The error is passed to the caller here; the connection error from the catch is
			// passed through setErrorMsg as well.
			caller.setErrorMsg(error);
		}
		catch (Exception e)
		{
			error = context.getString(R.string.error_connection_error);
			caller.setErrorMsg(error);
		}
		return error.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (isCancelled() == false)
		{
			caller.handleCallback(airportResults, AsyncTaskType.GET_AIRPORTS, result);
		}
	}
}
