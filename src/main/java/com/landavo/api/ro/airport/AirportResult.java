package com.landavo.api.ro.airport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for Results class for reverse geocoding
 */
public class AirportResult implements Parcelable {
    /**
     * Parceling never uses this field; it matters only if the class is also serialized with Java
     * serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Required by Parcelable; Android rebuilds instances through this creator when the object
     * crosses an Intent or Bundle.
     */
    public static final Creator<AirportResult> CREATOR = new Creator<AirportResult>() {
        public AirportResult createFromParcel(android.os.Parcel source) {
            return new AirportResult(source);
        }

        public AirportResult[] newArray(int size) {
            return new AirportResult[size];
        }
    };
    /**
     * Starts at 0, so a result never tied to a stored address carries 0 rather than a real id.
     */
    public int addressDbId = 0;

    /**
     * This is set to the street name as returned from Geolocation
     */
    public String streetName;

    /**
     * This is a DB link
     */
    public int streetId;

    /**
     * This could be a street number or a complex number
     */
    public String designation;

    /**
     * A DB link to a number or letter, null if not a number or letter
     */
    public int designationId;

    public String suburbName;
    public int suburbId;
    public String stateName;
    public int stateId;
    public String postcode;

    /**
     * for building and airport eg T1 (0,2)
     */
    public int placeId;

    public String placeName;
    public double latitude;
    public double longitude;

    public AirportResult() {
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order; adding, removing or reordering a field here without the matching change there shifts
     * every later value.
     */
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.addressDbId);
        dest.writeString(this.streetName);
        dest.writeInt(this.streetId);
        dest.writeString(this.designation);
        dest.writeInt(this.designationId);
        dest.writeString(this.suburbName);
        dest.writeInt(this.suburbId);
        dest.writeString(this.stateName);
        dest.writeInt(this.stateId);
        dest.writeString(this.postcode);
        dest.writeInt(this.placeId);
        dest.writeString(this.placeName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Null strings survive the round
     * trip, while ints default to 0 when never set.
     */
    protected AirportResult(android.os.Parcel in) {
        this.addressDbId = in.readInt();
        this.streetName = in.readString();
        this.streetId = in.readInt();
        this.designation = in.readString();
        this.designationId = in.readInt();
        this.suburbName = in.readString();
        this.suburbId = in.readInt();
        this.stateName = in.readString();
        this.stateId = in.readInt();
        this.postcode = in.readString();
        this.placeId = in.readInt();
        this.placeName = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
