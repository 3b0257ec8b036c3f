// Stand-in for Google Play services' AutocompletePredictionBufferResponse: predictions from a GeoDataClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBufferResponse extends AutocompletePredictionBuffer {
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions, new Status(Status.SUCCESS));
    }
}
