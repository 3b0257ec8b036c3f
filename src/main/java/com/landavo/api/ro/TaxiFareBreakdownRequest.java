/*
 * Pickup coordinates and a time for a fare breakdown request.
 */
package com.landavo.api.ro;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TaxiFareBreakdownRequest implements Serializable {

    private StringBuilder errors = new StringBuilder("");

    public double puLat = 0;
    public double puLng = 0;

    public GregorianCalendar time = new GregorianCalendar();

    /**
     * Zeroes the minute of the current time; the hour, date, seconds and milliseconds stay.
     */
    public TaxiFareBreakdownRequest() {
        time.set(Calendar.MINUTE, 0);
    }

}
