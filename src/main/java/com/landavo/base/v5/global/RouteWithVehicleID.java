package com.landavo.base.v5.global;

import com.landavo.base.v5.lib.map.Route;

/**
 * A road route for one vehicle, as returned by GetGoogleRouteWithVehicleIDTask. exceedSpeed tells
 * that the straight line between the route's ends was covered at 100 km/h or more.
 */
public class RouteWithVehicleID {
    public String vehicleID;
    public int order;
    public Route mRoute;
    public boolean exceedSpeed;
}
