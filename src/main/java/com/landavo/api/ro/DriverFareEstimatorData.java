package com.landavo.api.ro;

import com.landavo.api.global.Condition;
import com.landavo.api.newmodels.getaddress.GeoPoint;

import java.util.GregorianCalendar;

/**
 * Driver-side fare estimate request; both points and the condition must be set before
 * serializing.
 */
public class DriverFareEstimatorData {
    public GeoPoint puGeoPoint;
    public GeoPoint destGeoPoint;
    public Condition carCondition;
    public int pax = 1;
    public GregorianCalendar time = new GregorianCalendar();
}
