/*
 * Result of parsing a phone number: the raw input, validity and mobile flags, calling code,
 * two-letter region, national number and international and plain formats, with an error buffer
 * read through getError.
 */
package com.landavo.api.ro;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    private StringBuilder errors = new StringBuilder();


    public String rawInput;
    public boolean isValidNumber;
    public boolean isValidMobileNumber;
    public String countryCode;
    public String twoLetterISORegionName;
    public String nationalNumber;
    public String intlFormat;
    public String phoneNumber;

    public PhoneNumber(String rawInput, boolean isValidNumber, boolean isValidMobileNumber, String countryCode, String twoLetterISORegionName, String nationalNumber, String intlFormat, String phoneNumber) {

        this.rawInput = rawInput;
        this.isValidNumber = isValidNumber;
        this.isValidMobileNumber = isValidMobileNumber;
        this.countryCode = countryCode;
        this.twoLetterISORegionName = twoLetterISORegionName;
        this.nationalNumber = nationalNumber;
        this.intlFormat = intlFormat;
        this.phoneNumber = phoneNumber;

    }

    /**
     * All strings empty and both flags false, so a default instance is marked as neither a valid
     * number nor a valid mobile.
     */
    public PhoneNumber() {
        this("", false, false, "", "", "", "", "");
    }

    /**
     * Returns the buffer contents with surrounding whitespace trimmed.
     */
    public String getError() {
        return errors.toString().trim();
    }
}
