/*
 * Replaces a null location, or one with zero latitude or longitude, with a fixed default
 * coordinate.
 */
package com.landavo.base.v5.util;

import com.google.android.gms.maps.model.LatLng;

public class LatLngVerifier {
    public static LatLng verify(LatLng latLng) {
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            return new LatLng(-37.8135986328125, 144.963104248046875);
        }
        return latLng;
    }
}
