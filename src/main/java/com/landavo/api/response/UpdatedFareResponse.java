package com.landavo.api.response;

import com.landavo.api.ro.Fare;

/**
 * Fare of the requested car type.
 */
public class UpdatedFareResponse {
    public Fare fare = new Fare();
}
