// Stand-in for Google Play services' GeoDataClient: place suggestions from the Places web API.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

public class GeoDataClient {
    GeoDataClient() {
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
            AutocompleteFilter filter) {
        return new Task<>(() -> new AutocompletePredictionBufferResponse(PlacesWeb.predictions(query, bounds, filter)));
    }
}
