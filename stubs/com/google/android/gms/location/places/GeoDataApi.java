// Stand-in for Google Play services' GeoDataApi: place suggestions from the Places web API through a GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        // The client argument is ignored in this stub, and any ApiException from the web lookup
        // becomes an empty buffer whose Status is ERROR.
        return new PendingResult<>(() -> {
            try {
                return new AutocompletePredictionBuffer(PlacesWeb.predictions(query, bounds, filter), new Status(Status.SUCCESS));
            } catch (ApiException e) {
                return new AutocompletePredictionBuffer(Collections.emptyList(), new Status(Status.ERROR));
            }
        });
    }
}
