/*
 * Driver display name, number, status and average rating, printed by its name.
 */
package com.landavo.api.ro;

public class DriverInfo {
    public String displayName;
    public String number;
    public String status;
    public double avgRating;

    public DriverInfo() {
        this("", "", 0.0f , "");
    }

    /**
     * Parameter order puts status before avgRating and number last, unlike the field order.
     */
    public DriverInfo(String displayName, String status, double avgRating, String number) {
        this.displayName = displayName;
        this.status = status;
        this.avgRating = avgRating;
        this.number = number;
    }
    public String toString() {
        return this.displayName;
    }
}
