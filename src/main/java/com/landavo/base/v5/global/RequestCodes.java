/*
 * Gives each request kind a distinct integer from 100 to 143, and fromValue maps integers back to
 * constants.
 */
package com.landavo.base.v5.global;

public enum RequestCodes {
    /**
     * UNKNOWN owns code 100, so fromValue(100) and fromValue of any unlisted integer both return
     * UNKNOWN, and the two cases cannot be told apart.
     */
    UNKNOWN(100),
    SUBURB_SELECT(101),
    STREET_SELECT(102),
    REMARK_SELECT(103),
    RADIO_STATION_SELECT(104),
    ADDRESS_ENTER(105),
    BOOKING_STATUS(106),
    BOOKING_CREATED(107),
    FAVOURITE_SAVED(108),
    PHOTO_SENT(109),
    IMAGE_SELECT(110),
    VERIFY_MOBILE(111),
    VOICE_RECOGNITION(112),
    SELECT_CARD(113),
    CREATE_CARD(114),
    SCAN_CARD(115),
    ENTER_NEW_PASSCODE(116),
    CONFIRM_PASSCODE(117),
    RETRY_TRANSACTION(118),
    ENTER_TIP(119),
    TNC(120),
    REGISTER_USER(121),
    SIGN_IN_USER(122),
    ADDRESS_DESTINATION(123),
    COUNTRY_SELECT(124),
    BOOKING_OPTIONS(125),
    FARE_ESTIMATE(126),
    TAKE_PHOTO(127),
    ADD_HOME(128),
    ADD_WORK(129),
    GET_NOTES(130),
    UPDATE_TO_AUTO(131),
    UPDATE_PROFILE(132),
    CROP_IMAGE(133),
    SELECT_IMAGE_FROM_GALLERY(134),
    KOUNT_DROP_IN_REQUEST(135),
    WHERE_IS_MY_CABS(136),
    ILLUSTRATION_CANCEL_BOOKING(137),
    ILLUSTRATION_NETWORK_DOWN(138),
    ILLUSTRATION_LOCATION_SERVICE(139),
    AIRPORT_ACTIVITY(140),
    SATSS_ACTIVITY(141),
    SIGNIN_ACTIVITY(142),
    MOBILE_NUMBER_ACTIVITY(143);

    public final int value;

    RequestCodes(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order, so if two constants shared a value the first one declared would
     * win. The codes run consecutively, so a new constant would take 144 to keep every value
     * unique.
     */
    public static RequestCodes fromValue(int value) {
        for (RequestCodes requestCodes : values()) {
            if (requestCodes.value == value) {
                return requestCodes;
            }
        }
        return UNKNOWN;
    }
}
