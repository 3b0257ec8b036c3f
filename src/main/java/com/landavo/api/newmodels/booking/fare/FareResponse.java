package com.landavo.api.newmodels.booking.fare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the fare estimate call.
 */
public class FareResponse {

    @SerializedName("Fare")
    @Expose
    public Fare fare;

}
