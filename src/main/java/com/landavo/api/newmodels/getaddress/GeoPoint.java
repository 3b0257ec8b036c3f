package com.landavo.api.newmodels.getaddress;

import com.landavo.api.global.LibUtilities;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * A position; latitude and longitude stay null until set. Serializable as well, since bookings and
 * status responses carry it that way.
 */
@org.parceler.Parcel
public class GeoPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Latitude")
    public Double latitude;

    @SerializedName("Longitude")
    public Double longitude;

    /**
     * Time of a vehicle position; it starts at the creation time so it is never null.
     */
    public GregorianCalendar updatedTime = LibUtilities.getLocalDate();

    /**
     * Seconds until the server wants the next vehicle position call; null when not sent.
     */
    public Integer callBackInSec;

    public GeoPoint() {
    } // needed for parceler

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * e.g. "-33.86,151.21".
     */
    public String toString() {
        return latitude + "," + longitude;
    }
}
