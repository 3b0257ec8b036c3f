/*
 * Pairs each address point kind with a display string; fromValue maps a string back by exact,
 * case-sensitive match, returning UNKNOWN for anything unmatched, null included.
 */
package com.landavo.base.v5.global;

public enum AddressPointType {
    HOME("Home"),
    WORK("Work"),
    UNKNOWN("Unknown");

    public final String value;

    AddressPointType(String value) {
        this.value = value;
    }

    public static AddressPointType fromValue(String value) {
        for (AddressPointType addressPointType : values()) {
            if (addressPointType.value.equals(value)) {
                return addressPointType;
            }
        }
        return UNKNOWN;
    }
}
