// Stand-in for Google Play services' Circle: a centre and a radius in metres; draws nothing.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * Nothing is drawn, so the colour is not kept.
     */
    public void setStrokeColor(int color) {
    }
}
