package com.landavo.api.response;

import com.landavo.api.newmodels.getaddress.GeoPoint;

import java.util.ArrayList;

/**
 * Fare estimate with the route distance and the route points.
 */
public class FareResponse {
    public ArrayList<GeoPoint> geoPoints = new ArrayList<>();
    public int distanceMetres = 0;
    public double fare = 0;
}
