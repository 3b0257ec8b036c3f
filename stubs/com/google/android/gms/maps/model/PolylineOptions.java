// Stand-in for Google Play services' PolylineOptions: the points of a new line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Nothing is drawn, so the colour is not kept.
     */
    public PolylineOptions color(int color) {
        return this;
    }

    /**
     * Nothing is drawn, so the width is not kept.
     */
    public PolylineOptions width(float width) {
        return this;
    }
}
