/*
 * Picks which title, image, message and button actions IllustrationActivity shows.
 */
package com.landavo.base.v5.activity.illustration;

public enum IllustrationCategory {

    CANCEL_BOOKING,
    NETWORK_DOWN,
    LOCATION_SERVICE,
    BOOKING_NOT_THROUGH,
    TECHNICAL_ISSUE,
    CAB_CANT_TRACK

}
