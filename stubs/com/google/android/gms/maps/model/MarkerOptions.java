// Stand-in for Google Play services' MarkerOptions: what a new marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float rotation;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Nothing is drawn, so the anchor is not kept.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    /**
     * Nothing is drawn, so flatness is not kept.
     */
    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
