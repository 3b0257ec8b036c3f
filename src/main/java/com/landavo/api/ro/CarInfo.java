/*
 * Car's position, fleet, city, number, status, type, rating and heading, plus a list of extra geo
 * points.
 */
package com.landavo.api.ro;

import com.landavo.api.newmodels.getaddress.GeoPoint;

import java.util.ArrayList;

public class CarInfo {
    public GeoPoint coords;


    public int fleetID;
    public int cityID;
    public String carNumber;
    public String status;
    public String type;
    public double avgRating;
    public int direction;

    public ArrayList<GeoPoint> geoPoints;


    /**
     * Defaults to zero ids, empty strings, zero rating, a new GeoPoint and heading 0.
     */
    public CarInfo(){
        this(0, 0, "", "", "", 0.0f, new GeoPoint(), 0);
    }
    /**
     * geoPoints is not a parameter and always starts as a new empty list.
     */
    public CarInfo(int fleetID, int cityID, String carNumber, String status, String type, double avgRating, GeoPoint point, int direction) {
        this.fleetID = fleetID;
        this.cityID = cityID;
        this.carNumber = carNumber;
        this.status = status;
        this.type = type;
        this.avgRating = avgRating;
        this.coords = point;
        this.direction = direction;
        this.geoPoints = new ArrayList<GeoPoint>();
    }

    /**
     * For example car "123" with status "Free" and rating 4.5 gives "Car# 123, Status Free, Rating
     * 4.5".
     */
    public String toString() {
        return "Car# " + this.carNumber + ", Status " + status + ", Rating " + avgRating;

    }



}
