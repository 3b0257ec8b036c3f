package com.landavo.api.ro;

/**
 * A driver's dispatch state and position; times are the server's text.
 */
public class DriverStatus {
    public String status;
    public int areaNumber;
    public long lastBookingId;
    public String dispatchStatus;
    public String logonTime;
    public String carNumber;
    public double latitude;
    public double longitude;
    public double puLatitude;
    public double puLongitude;
    public String demand;
    public String dispatchStatusTime;
}
