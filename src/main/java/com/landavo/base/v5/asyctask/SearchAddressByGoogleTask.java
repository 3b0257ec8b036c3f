/*
 * Resolves a Google place id to a BccAddress through the location client with API version 2 and
 * returns it to the callback as SEARCH_ADDRESS_BY_GOOGLE. The first parameter is the place id,
 * converted with String.valueOf, and an optional second Boolean is passed on as isSelectPlaceId.
 * The flag is true when an error message was set. The address is sent on both outcomes, so on
 * failure the caller gets the empty BccAddress or whatever the client returned.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccLocationClient;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class SearchAddressByGoogleTask extends AsyncTask < Object, Void, Boolean > {
	private BccAddress currentAddress = null;

	private Context context = null;
	private AsyncTaskCallback caller = null;

	public SearchAddressByGoogleTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		currentAddress = new BccAddress();
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		String placeId = String.valueOf(params[0]);

		boolean isSelectPlaceId = false;

		if (params.length >= 2) {
			// The second parameter must be a Boolean; it is unboxed outside the try block, so a
			// null or another type throws from the background thread.
			isSelectPlaceId = (boolean) params[1];
		}

		boolean toRet = false;
		String errorMsg = "";
		if(placeId != null) {
			BccLocationClient locationClient = new BccLocationClient(Utilities.getServerOption(context));
			BccApiHeader header = Utilities.getBccApiHeader(context);
			header.apiVersion = "2";
			try {
				currentAddress = locationClient.searchAddressByGooglePlaceID(header, placeId, isSelectPlaceId);
				errorMsg = locationClient.getError();
				// The caller is given the message whether the request returns or throws.
				caller.setErrorMsg(errorMsg);
            } catch (Exception e) {
            	e.printStackTrace();
            	errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
            	caller.setErrorMsg(errorMsg);
            }
		}
        
        if(errorMsg.length() > 0 ) {
        	toRet = true;
        }
		return toRet;
	}
	
	@Override
	protected void onPostExecute(final Boolean success) {
		if(!isCancelled()) {
			caller.handleCallback(currentAddress, AsyncTaskType.SEARCH_ADDRESS_BY_GOOGLE, success);
		}
	}

}
