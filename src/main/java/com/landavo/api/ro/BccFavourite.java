package com.landavo.api.ro;

/**
 * A saved trip: the booking's locations, contact and car type under a name.
 */
public class BccFavourite extends BccBaseBooking {
    private static final long serialVersionUID = 1L;

    public long favouriteID = 0;
    public String name = "";
}
