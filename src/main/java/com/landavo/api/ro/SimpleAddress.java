package com.landavo.api.ro;

/**
 * An address search result with its position.
 */
public class SimpleAddress {
    public String name;
    public String formattedAddress;
    public double latitude;
    public double longitude;
    public String fullAddress;
}
