/*
 * Fetches a route for one vehicle from a URL and flags whether covering the straight-line distance
 * from start to end within duration needs at least 100 km/h. Each constructor seeds a
 * RouteWithVehicleID with the vehicle ID, the order and a null route. doInBackground fills in the
 * route and the flag, and onPostExecute passes the whole object to the caller, marking an error
 * while the route is still null.
 */
package com.landavo.base.v5.asyctask;

import android.location.Location;
import android.os.AsyncTask;

import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.RouteWithVehicleID;
import com.landavo.base.v5.lib.map.Route;
import com.landavo.base.v5.lib.map.RouteProvider;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GetGoogleRouteWithVehicleIDTask extends
		AsyncTask<String, Void, Void> {
	private RouteWithVehicleID mRouteWithVehicleID;
	private AsyncTaskCallback caller;

	private long duration;
	LatLng start, end;

	/**
	 * Leaves duration at 0, so the speed check divides by zero hours. Any nonzero distance then
	 * gives infinite speed and sets exceedSpeed, while a zero distance gives NaN and clears it.
	 */
	public GetGoogleRouteWithVehicleIDTask(AsyncTaskCallback caller,
			String vehicleID, int order, LatLng start, LatLng end) {
		this.caller = caller;
		mRouteWithVehicleID = new RouteWithVehicleID();
		mRouteWithVehicleID.vehicleID = vehicleID;
		mRouteWithVehicleID.order = order;
		mRouteWithVehicleID.mRoute = null;

		this.start = start;
		this.end = end;
	}

	public GetGoogleRouteWithVehicleIDTask(AsyncTaskCallback caller,
			String vehicleID, int order, LatLng start, LatLng end, long duration) {
		this.caller = caller;
		mRouteWithVehicleID = new RouteWithVehicleID();
		mRouteWithVehicleID.vehicleID = vehicleID;
		mRouteWithVehicleID.order = order;
		mRouteWithVehicleID.mRoute = null;

		this.start = start;
		this.end = end;

		this.duration = duration;
	}

	@Override
	protected Void doInBackground(String... uri) {
		InputStream is = getConnection(uri[0]);

		if (is != null) {
			Route route = RouteProvider.getRoute(is);
			
			float[] lineResults = new float[2];
			Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, lineResults);
			
			// duration is in milliseconds
			double numberOfHours = duration / 1000.0 / 60.0 / 60.0;
			
			// straight-line speed in km/h
			double speed = lineResults[0] / 1000.0 / numberOfHours;
			// Example: 5000 m in 180000 ms is 0.05 hours, and 5 km / 0.05 h = 100 km/h, which sets
			// the flag.
			if (speed >= 100)
				mRouteWithVehicleID.exceedSpeed = true;
			else
				mRouteWithVehicleID.exceedSpeed = false;
			mRouteWithVehicleID.mRoute = route;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!this.isCancelled()) {
			caller.handleCallback(mRouteWithVehicleID,
					AsyncTaskType.GET_GOOGLE_ROUTE_WITH_VEHICLE_ID,
					mRouteWithVehicleID.mRoute == null);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@"
				+ System.identityHashCode(this);
	}

	/**
	 * Swallows every exception and returns null, so the route and speed steps are skipped.
	 */
	private InputStream getConnection(String url) {
		InputStream isStream = null;
		try {
			URL urlT = new URL(url);
			URLConnection urlConnection = urlT.openConnection();
			isStream = urlConnection.getInputStream();
		} catch (Exception e) {

		}
		return isStream;
	}
}
