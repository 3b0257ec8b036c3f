/*
 * Rating of a booking's car and driver with optional comments, validated by isValid before
 * getError is read.
 */
package com.landavo.api.ro;

public class BookingRating {

    private StringBuilder errors = new StringBuilder();

    public long bookingID = 0;
    public int carRating = 0;
    public int driverRating = 0;
    public String comments = "";

    public boolean isValid() {
        boolean result = true;
        errors.setLength(0);

        // Both checks run; a non-positive bookingID or either rating at zero or below adds its
        // message, and getError trims the leading blank lines.
        if (bookingID <= 0) {
            errors.append("BookingID is required.");
            result = false;
        }

        if (carRating <=0 || driverRating <= 0) {
            errors.append("\n\nPlease rate the car and the driver.");
            result = false;
        }

        return result;
    }

    public String getError() {
        return errors.toString().trim();
    }

}
