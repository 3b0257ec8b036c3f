/*
 * Fetches a route on a worker thread from the URL passed to execute and hands it to the caller on
 * the UI thread unless the task was cancelled. doInBackground opens the URL, RouteProvider turns
 * the response stream into the Route kept in mRoute, and onPostExecute reports it with the error
 * flag set whenever mRoute is null.
 */
package com.landavo.base.v5.asyctask;

import android.os.AsyncTask;

import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.lib.map.Route;
import com.landavo.base.v5.lib.map.RouteProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetGoogleRouteTask extends AsyncTask<String, Void, Void> {
	private Route mRoute;
	private AsyncTaskCallback caller;

	public GetGoogleRouteTask(AsyncTaskCallback caller) {
		this.caller = caller;
	}

	@Override
	protected Void doInBackground(String... uri) {
		InputStream is = getConnection(uri[0]);

		if (is != null) {
			mRoute = RouteProvider.getRoute(is);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (!this.isCancelled()) {
			caller.handleCallback(mRoute, AsyncTaskType.GET_GOOGLE_ROUTE,
					mRoute == null);
		}
	}

	/**
	 * Returns null when the URL is malformed or the connection throws an IOException, which leaves
	 * mRoute null.
	 */
	private InputStream getConnection(String url) {
		InputStream isStream = null;
		try {
			URL urlT = new URL(url);
			URLConnection urlConnection = urlT.openConnection();
			isStream = urlConnection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isStream;
	}
}
