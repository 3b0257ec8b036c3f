/*
 * Groups a vehicle's total rating with its car and driver details, each created up front.
 */
package com.landavo.api.ro;

public class BccVehicle {
    public float totalRating = 0.0f;
    public CarInfo carInfo = new CarInfo();
    public DriverInfo driverInfo = new DriverInfo();
}
