// Stand-in for Google Play services' PlaceBuffer: places with the Status of the call that found them.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PlaceBuffer extends DataBuffer<Place> {
    private final Status status;

    PlaceBuffer(List<Place> places, Status status) {
        super(places);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The web answers carry no attributions.
     */
    public CharSequence getAttributions() {
        return null;
    }
}
