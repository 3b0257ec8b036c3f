package com.landavo.base.v5.lib.LocationStrategy;

/**
 * Why the broker could not give a location: no location provider is on, no fix came in time, or
 * anything else (with a message).
 */
public enum LocationServiceErrorType {
    LOCATION_SERVICES_DISABLED,
    TIMED_OUT,
    DEFAULT
}
