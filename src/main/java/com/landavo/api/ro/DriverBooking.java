package com.landavo.api.ro;

/**
 * A job in a driver's booking list; dates, times and the price are the server's display text.
 */
public class DriverBooking {
    public long bookingId;
    public long dispatchBookingId;
    public String requestedDate;
    public String requestedTime;
    public String price;
    public String accountNumber;
    public String orderNumber;
    public String timeCompleted;
    public String timePickedup;
    public String puSuburb;
    public String destSuburb;
    public String status;
}
