package com.landavo.api.ro;

/**
 * Fare of one car type: the value, its text and the display range.
 */
public class Fare {
    public int value;
    public String text;
    public String range;
}
