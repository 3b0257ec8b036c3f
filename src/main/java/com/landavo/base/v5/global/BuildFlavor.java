/*
 * Maps each build flavor to a string identifier, and fromValue does an exact, case-sensitive
 * reverse lookup that falls back to UNKNOWN.
 */
package com.landavo.base.v5.global;

public enum BuildFlavor {
    BCC("bcc"),
    BCCTEST("bccTest"),
    GREATER_GEELONG_CABS("greatergeelongcabs"),
    SILVER_SERVICE("silverservice"),
    CCN("ccn"),
    BALLARAT("ballarat"),
    SHEPPARTON("shepparton"),
    CANBERRA_ELITE("canberraelite"),
    MTAXI("mTaxi"),
    BELLARINE_TAXIS("bellarinetaxis"),
    /**
     * UNKNOWN reuses the BCC string, so fromValue("bcc") returns BCC, which comes before it in
     * values().
     */
    UNKNOWN("bcc");

    public final String value;

    BuildFlavor(String name) {
        this.value = name;
    }

    public static BuildFlavor fromValue(String value) {
        for (BuildFlavor flavor : BuildFlavor.values()) {
            if (flavor.value.equals(value)) {
                return flavor;
            }
        }
        return UNKNOWN;
    }
}
