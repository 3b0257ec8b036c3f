/*
 * Pairs a car type with its fare text, which shows "-" until a fare is assigned.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import com.landavo.api.global.CarType;

public class VehicleType {
    public String fare = "-";
    public CarType carType;

    public VehicleType(CarType carType) {
        this.carType = carType;
    }
}
