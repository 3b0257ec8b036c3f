package com.landavo.api.ro;

/**
 * A feature switched on for a suburb, known by its name, e.g. "PaymentV2".
 */
public class AppFeature {
    public String name = "";
}
