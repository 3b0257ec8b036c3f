// Stand-in for Google Play services' CameraUpdateFactory: the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> at(map, target, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> at(map, target, zoom));
    }

    /**
     * Centres bounds and zooms so that it fills the view less padding pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> new CameraPosition(bounds.getCenter(), map.zoomToFit(bounds, padding), 0, 0));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(map -> at(map, map.getCameraPosition().target, map.getCameraPosition().zoom + amount));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    private static CameraPosition at(GoogleMap map, LatLng target, float zoom) {
        CameraPosition p = map.getCameraPosition();
        return new CameraPosition(target, zoom, p.tilt, p.bearing);
    }
}
