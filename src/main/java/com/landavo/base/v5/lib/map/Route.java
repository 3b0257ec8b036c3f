package com.landavo.base.v5.lib.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A road route as parsed by RouteProvider: its points in order and its travel time.
 */
public class Route {

    public List<LatLng> points;

    /**
     * Travel time in seconds.
     */
    int duration;

    public int getDuration() {
        return duration;
    }
}
