/*
 * Checks in the background whether the logged-in user is registered for the current social event,
 * and reports the outcome to a callback. doInBackground fetches the event list but looks only at
 * the first event, and asks the server about registration only when that event has id 2 and is
 * active. The answer is kept in a field that onPostExecute later passes to the caller together
 * with a failure flag. The error text reaches the caller through setErrorMsg on the background
 * thread, before that callback runs.
 */
package com.landavo.base.v5.asyctask.unused;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccSocialEventClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.api.ro.BccUser;
import com.landavo.api.ro.SocialEvent;
import com.landavo.base.v5.R;
import com.landavo.base.v5.asyctask.AsyncTaskCallback;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

import java.util.ArrayList;

public class SocialEventCheckTask extends AsyncTask<Double, Void, Boolean> {

	private Context context;
	private AsyncTaskCallback caller;
	/**
	 * Stays false unless the id 2 active-event check runs and the server answers yes; it is
	 * written in the background and read in onPostExecute.
	 */
	private boolean isRegistered = false;
	private SharedPreferencesHelper sharedPreferencesHelper;

	public SocialEventCheckTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
		sharedPreferencesHelper = new SharedPreferencesHelper(context);
	}

	@Override
	protected Boolean doInBackground(Double... params) {
		BccSocialEventClient client = new BccSocialEventClient(Utilities.getServerOption(context));
		BccApiHeader header = Utilities.getBccApiHeader(context);
		BccUser user = sharedPreferencesHelper.getLoggedInUser();
		String error = "";
		try {
			ArrayList<SocialEvent> events = client.getSocialEvents(header);
			error = client.getError();
			// An empty error string means the list call succeeded; any message skips both checks
			// and is reported as failure.
			if (error.length() == 0) {
				if (events.size() > 0) {
					SocialEvent socialEvent = events.get(0);
					// Only the social event with id 2 is checked
					if (socialEvent.id == 2 && socialEvent.isActive) {
						isRegistered = client.isRegistered(header, user.userId, 2);
						// The registration call's error replaces the list call's, so only the last
						// client error is reported.
						error = client.getError();
					}
				} else
					error = "No current social event";
			}

		} catch (Exception e) {
			// Any exception replaces whatever client error was set with the generic connection
			// message.
			error = context.getString(R.string.error_connection_error);
		}
        caller.setErrorMsg(error);
        // True means failure, which is how onPostExecute names it.
        return error.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean resultFailed) {

		if (!isCancelled()) {
				caller.handleCallback(isRegistered, AsyncTaskType.SOCIAL_EVENT_CHECK, resultFailed);
		}

	}

}
