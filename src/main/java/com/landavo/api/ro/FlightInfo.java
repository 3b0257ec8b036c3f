package com.landavo.api.ro;

/**
 * One flight of the driver flight list, all as the server's text.
 */
public class FlightInfo {
    public String flightNumber;
    public String flightDate;
    public String scheduled;
    public String estimated;
    public String carrier;
    public String ports;
    public String gate;
    public String status;
}
