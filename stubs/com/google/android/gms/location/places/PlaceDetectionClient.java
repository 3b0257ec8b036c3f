// Stand-in for Google Play services' PlaceDetectionClient: places near the device's last known fix, from the Places web API.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetectionClient {
    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context;
    }

    /**
     * Fails with an ApiException when there is no fix or no permission to read it.
     */
    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(PlaceFilter filter) {
        return new Task<>(() -> {
            Location here = lastKnownLocation();
            if (here == null) {
                throw new ApiException(new Status(Status.ERROR));
            }
            JSONArray results = PlacesWeb.get("nearbysearch/json?location=" + here.getLatitude() + ","
                    + here.getLongitude() + "&radius=200").optJSONArray("results");
            List<PlaceLikelihood> likelihoods = new ArrayList<>();
            for (int i = 0; results != null && i < results.length(); i++) {
                // Each nearby result is wrapped in the answer's order and no likelihood value is
                // computed for it, unlike Play services, whose PlaceLikelihood carries one.
                likelihoods.add(new PlaceLikelihood(PlacesWeb.place(results.optJSONObject(i), "vicinity")));
            }
            return new PlaceLikelihoodBufferResponse(likelihoods);
        });
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
