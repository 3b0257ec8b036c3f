package com.landavo.base.v5.activity.booking.homescreen;

/**
 * Receives the touch and settle events that CustomMapView reports for the map.
 */
public interface MapTouchListener {

    void MapTouched();

    void MapReleased();

    void MapUnSettled();

    void MapSettled();
}
