// Stand-in for Google Play services' PlaceLikelihoodBufferResponse: the places the device may be at.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PlaceLikelihoodBufferResponse extends DataBuffer<PlaceLikelihood> {
    PlaceLikelihoodBufferResponse(List<PlaceLikelihood> items) {
        super(items);
    }
}
