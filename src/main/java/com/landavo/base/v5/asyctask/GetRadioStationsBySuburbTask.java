/*
 * Fetches the media broadcasts for the Integer passed to execute from the suburb service on a
 * worker thread and passes the list to the caller. The client's error text, or the connection
 * error string when the request throws, goes to setErrorMsg before onPostExecute runs. A non-empty
 * message sets the error flag.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccSuburbClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.MediaBroadcast;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

import java.util.ArrayList;

public class GetRadioStationsBySuburbTask extends AsyncTask<Integer, Void, Boolean> {
	private Context context;
	private AsyncTaskCallback caller;

	private ArrayList<MediaBroadcast> mediaBroadcastArrayList;

	public GetRadioStationsBySuburbTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		// This empty list is what the caller receives if the request throws before the list is
		// replaced.
		mediaBroadcastArrayList = new ArrayList<MediaBroadcast>();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Get the radio stations which broadcasts in this suburb
		String errorMsg;
		
		try {
			BccSuburbClient suburbClient = new BccSuburbClient(Utilities.getServerOption(context));
			BccApiHeader bccApiHeader = Utilities.getBccApiHeader(context);
			
			// Only params[0] is read. Executing with no argument throws inside the try and is
			// reported as a connection error.
			mediaBroadcastArrayList = suburbClient.getRadioStations(bccApiHeader, params[0]);
			errorMsg = suburbClient.getError();
		} catch (Exception ex) {
			errorMsg = context.getResources().getString(R.string.error_connection_error);			
		}
		
		caller.setErrorMsg(errorMsg);
		return errorMsg.length() > 0 ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean hasError) {
		if (hasError != null)
			caller.handleCallback(mediaBroadcastArrayList,
					AsyncTaskType.GET_MEDIA_BROADCASTS, hasError);
	}
}
