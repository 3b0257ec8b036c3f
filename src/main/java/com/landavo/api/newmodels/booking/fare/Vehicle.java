package com.landavo.api.newmodels.booking.fare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Estimate for one vehicle class; range is the display text, e.g. "$25 - $30".
 */
public class Vehicle {

    @SerializedName("Range")
    @Expose
    public String range;

}
