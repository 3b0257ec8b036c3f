/*
 * Names each REST resource of the BCC API and pairs it with the text used for it. toString returns
 * that text, so putting a constant in string concatenation yields the text rather than the
 * constant name.
 */
package com.landavo.api.global;

/**
 * Enumerates the REST web service resources that are available from the BCC API.
 */
public enum BccApiResource{

    USER             ("User"),
    USERS            ("Users"),
    AIRPORTS         ("airports"),
    BOOKING          ("Booking"),
    BOOKINGS         ("Bookings"),
    LOCATION         ("Location"),
    DRIVER           ("Driver"),
    FAVOURITE        ("Favourite"),
    FARE             ("Fare"),
    VEHICLE          ("Vehicle"),
    SERVICE          ("Service"),
    SOCIAL_EVENTS    ("SocialEvents"),
    APP              ("App"),
    PAYMENT          ("Payment"),
    CABCHAT          ("CabChat"),
    GEOCODING        ("Geocoding"),
    SUBURB           ("Suburb"),
    PHONE_NUMBER     ("PhoneNumber"),
    TEMP             ("Temp"),
    GOOGLE_SERVICE   ("GoogleService")
    ;

    /**
     * The text is used exactly as written, case included: AIRPORTS gives lowercase "airports",
     * while every other constant starts with a capital.
     */
    private final String uri;
    BccApiResource(String uri) { this.uri = uri; }
    @Override public String toString() { return uri; }

}
