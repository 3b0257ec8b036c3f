/*
 * Holds a user's profile, phone parts, verification flags, agreed terms and social logins, and
 * checks it with isValid, which fills a reusable error buffer that getError reads back. Call
 * isValid before getError, since the buffer is cleared and rebuilt on each isValid call.
 */
package com.landavo.api.ro;

import com.landavo.api.global.LibUtilities;

import java.io.Serializable;
import java.util.ArrayList;

public class BccUserV2 implements Serializable {

    private StringBuilder errors = new StringBuilder();
    public long userId;
    public String firstName;
    public String lastName;

    public String countryCode;
    public String twoLetterRegionCode;
    public String nationalNumber;

    public String contactPhone;
    public String contactEmail;
    public boolean isEmailVerified;
    public boolean isContactPhoneVerified;

    public String password;
    public ArrayList<Integer> isTncsAgreed;

    public ArrayList<BccSocialLogin> bccSocialLogins;

    public String imgUrl;

    /**
     * The name parameter becomes firstName and contactEmailAddress becomes contactEmail; password
     * is not a parameter and stays null.
     */
    public BccUserV2(long userId, String contactEmailAddress, boolean isEmailVerified, String contactPhone, String countryCode, String twoLetterRegionCode, String nationalNumber, String name, String lastName, boolean isContactPhoneVerified, ArrayList<Integer> isTncsAgreed, ArrayList<BccSocialLogin> bccSocialLogins, String imgUrl) {
        this.userId = userId;
        this.firstName = name;
        this.lastName = lastName;
        this.contactPhone = contactPhone;
        this.countryCode = countryCode;
        this.twoLetterRegionCode = twoLetterRegionCode;
        this.nationalNumber = nationalNumber;

        this.contactEmail = contactEmailAddress;
        this.isEmailVerified = isEmailVerified;
        this.isContactPhoneVerified = isContactPhoneVerified;
        this.isTncsAgreed = isTncsAgreed;
        this.bccSocialLogins = bccSocialLogins;
        this.imgUrl = imgUrl;

    }

    /**
     * Defaults are zero id, empty strings, false flags and fresh empty lists, so the list fields
     * are never null after this constructor.
     */
    public BccUserV2() {
        this(0, "", false, "", "", "", "", "", "", false, new ArrayList<Integer>(), new ArrayList<BccSocialLogin>(),"");
    }

    /**
     * Runs all three checks without stopping at the first failure, so a bad phone plus a blank
     * first name returns false with two newline-ended messages.
     */
    public boolean isValid() {
        boolean result = true;
        errors.setLength(0);

        if (!LibUtilities.validatePhoneNumber(contactPhone)) {
            errors.append("Invalid phone number");
            errors.append("\n");
            result = false;
        }

        if (!LibUtilities.validateEmailAddress(contactEmail)) {
            errors.append("Invalid email address");
            errors.append("\n");
            result = false;
        }

        if (!LibUtilities.validateNotBlank(firstName)) {
            errors.append("Name cannot be blank");
            errors.append("\n");
            result = false;
        }

        return result;
    }

    /**
     * Trimming drops the trailing newline left by the last message.
     */
    public String getError() {
        return errors.toString().trim();
    }
}
