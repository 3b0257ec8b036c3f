/*
 * Holds an address as Gson reads it. It also carries the Parceler annotation that the
 * BccAddress$$Parcelable wrapper relies on. Two helpers build display text from the fields.
 * toShortAddressString joins unit, number and street name, and falls back to the place name and
 * then to suburb and state. toSuburbAddressString starts from that short form and adds the suburb
 * name when the short form did not already come from the suburb.
 */
package com.landavo.api.newmodels.getaddress;

import android.text.TextUtils;

import com.landavo.api.newmodels.base.BasePlaceItem;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.text.WordUtils;

@org.parceler.Parcel
public class BccAddress implements java.io.Serializable {
    /**
     * As a primitive, this is 0 when the JSON omits it.
     */
    @SerializedName("AddressPointId")
    public int addressPointID;

    @SerializedName("Name")
    public String name;

    @SerializedName("Number")
    public String number;

    @SerializedName("DisplayAddress")
    public String displayAddress;

    @SerializedName("GeoPoint")
    public GeoPoint geoPoint;

    @SerializedName("Street")
    public BasePlaceItem street;

    @SerializedName("Unit")
    public String unit;

    @SerializedName("Designation")
    public BasePlaceItem designation;

    @SerializedName("Place")
    public BasePlaceItem place;

    @SerializedName("Suburb")
    public Suburb suburb;

    @SerializedName("AddressDbId")
    public Integer addressDbId;

    /**
     * For example, unit "3", number "12" and street "main st" build "3/12 main st", which is
     * returned as "3/12 Main St".
     */
    public String toShortAddressString() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(unit)) {
            sb.append(unit);
        }
        if (!TextUtils.isEmpty(number)) {
            // The slash only goes in when a unit came first, so a number alone gives "12" rather
            // than "/12".
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(number);
        }
        if (street != null && !TextUtils.isEmpty(street.name)) {
            sb.append(" ");
            sb.append(street.name);
        }
        // This fallback is only reached when unit, number and street added nothing.
        if (sb.length() == 0 && place != null && place.name != null) {
            sb.append(place.name);
        }
        // The suburb fallback also appends ", " plus the state when state is non-null.
        if (sb.length() == 0 && suburb != null && suburb.name != null) {
            sb.append(suburb.name);
            if (suburb.state != null) {
                sb.append(", " + suburb.state);
            }
        }
        // The trim drops the leading space that the street branch adds when there was no unit or
        // number.
        String finalString = sb.toString().trim();
        return WordUtils.capitalize(finalString);
    }

    public String toSuburbAddressString() {
        StringBuilder sb = new StringBuilder();
        String shortAddress = toShortAddressString();
        sb.append(shortAddress);
        // This is true when unit, number, street name and place name are all empty. In that case
        // the short form could only have come from the suburb, so the suburb is not appended a
        // second time.
        boolean shortUsesSuburb = TextUtils.isEmpty(unit) && TextUtils.isEmpty(number)
                && (street == null || TextUtils.isEmpty(street.name))
                && (place == null || TextUtils.isEmpty(place.name));
        if (!shortUsesSuburb && suburb != null && !TextUtils.isEmpty(suburb.name)) {
            if (sb.toString().length() > 0) {
                sb.append(", ");
            }
            sb.append(suburb.name);
        }
        // Lowercasing before capitalize means the result has each word's first letter upper case
        // and the rest lower case. For example, "3/12 Main St, springfield" becomes "3/12 Main St,
        // Springfield".
        String finalString = sb.toString().trim().toLowerCase();
        return WordUtils.capitalize(finalString);
    }
}
