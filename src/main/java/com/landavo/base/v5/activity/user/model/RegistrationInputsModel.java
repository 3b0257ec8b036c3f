/*
 * Carries what a user enters while signing up as plain mutable fields with getters and setters:
 * credentials, names, region, phone, verification and referral codes, and a latitude/longitude
 * pair. It also flattens itself into a Parcel so it can be passed to another screen. The Parcel
 * carries no field names, so writeToParcel and the Parcel constructor must handle the same eight
 * strings and then the same two doubles in the same sequence. CREATOR is the hook Android uses to
 * rebuild an instance from that sequence.
 */
package com.landavo.base.v5.activity.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the sign-up screens collect, handed from one screen to the next as an extra.
 */
public class RegistrationInputsModel implements Parcelable {

    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String twoLetterRegionName;
    private String phoneNumber;
    private String verificationCode;
    private String referralCode;
    /**
     * Both coordinates stay at 0.0 until set, and 0.0 is written and read back like any other
     * value.
     */
    private double latitude;
    private double longitude;

    /**
     * No-argument constructor for filling the model one setter at a time; the Parcel constructor
     * is a separate path.
     */
    public RegistrationInputsModel() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTwoLetterRegionName() {
        return twoLetterRegionName;
    }

    public void setTwoLetterRegionName(String twoLetterRegionName) {
        this.twoLetterRegionName = twoLetterRegionName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor.
        out.writeString(email);
        out.writeString(password);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(twoLetterRegionName);
        out.writeString(phoneNumber);
        out.writeString(verificationCode);
        out.writeString(referralCode);
        // The doubles follow all the strings. A new field has to take the same position here and
        // in the Parcel constructor, or every later value lands in the wrong field.
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    /**
     * Reads values back purely by position in the order writeToParcel wrote them. A string written
     * as null comes back as null, so unset fields survive the round trip unchanged.
     */
    protected RegistrationInputsModel(Parcel in) {
        email = in.readString();
        password = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        twoLetterRegionName = in.readString();
        phoneNumber = in.readString();
        verificationCode = in.readString();
        referralCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Android finds this static field by name to recreate the model from a Parcel. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<RegistrationInputsModel> CREATOR = new Creator<RegistrationInputsModel>() {
        @Override
        public RegistrationInputsModel createFromParcel(Parcel in) {
            return new RegistrationInputsModel(in);
        }

        @Override
        public RegistrationInputsModel[] newArray(int size) {
            return new RegistrationInputsModel[size];
        }
    };
}
