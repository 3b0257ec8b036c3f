/*
 * Extends BasePlaceItem with region, contact, postcode, state and flag fields, which Gson maps
 * from the annotated keys. Parceler writes it through Suburb$$Parcelable, which builds it with the
 * no-argument constructor.
 */
package com.landavo.api.newmodels.getaddress;

import com.landavo.api.newmodels.base.BasePlaceItem;
import com.google.gson.annotations.SerializedName;

@org.parceler.Parcel
public class Suburb extends BasePlaceItem {


    @SerializedName("RegionID")
    public Integer regionID;

    @SerializedName("NspPhone")
    public String nspPhone;

    @SerializedName("Postcode")
    public String postcode;

    @SerializedName("IsDefaultPickup")
    public Boolean isDefaultPickup;

    @SerializedName("State")
    public String state;

    @SerializedName("IsServiceable")
    public Boolean isServiceable;

    @SerializedName("AddressDbId")
    public Integer addressDbId;


    /**
     * Every parameter except the strings is primitive, so each boxed field this constructor
     * assigns is non-null afterwards. id and name here are the fields inherited from
     * BasePlaceItem.
     */
    public Suburb(int suburbID, int addressDbId, String suburbName, int regionID, String postcode, String state, String phoneNumber, boolean isServiceable, boolean isDefaultPickup, boolean defaultPickupFlagPresent) {
        this.id = suburbID;
        this.addressDbId = addressDbId;
        this.name = suburbName;
        this.regionID = regionID;
        this.postcode = postcode;
        this.state = state;
        this.nspPhone = phoneNumber;
        this.isServiceable = isServiceable;
    }

    /**
     * Suburb$$Parcelable.read creates instances through this constructor and then sets each field
     * directly.
     */
    public Suburb() {
    } /* needed for Parceler */
}
