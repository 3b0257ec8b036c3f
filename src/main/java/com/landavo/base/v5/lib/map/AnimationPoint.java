package com.landavo.base.v5.lib.map;

/**
 * One step of a car marker animation: the point to move to and how long the move takes.
 */
public class AnimationPoint {

    public final double lat;
    public final double lng;
    public final int durationMs;

    public AnimationPoint(double lat, double lng, int durationMs) {
        this.lat = lat;
        this.lng = lng;
        this.durationMs = durationMs;
    }
}
