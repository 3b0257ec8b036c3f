package com.landavo.api.newmodels.getaddress;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Airport pickup address as the airports call returns it, flat rather than nested like BccAddress.
 */
public class Airport {

    @SerializedName("AddressDbId")
    @Expose
    public Integer addressDbId;
    @SerializedName("Street")
    @Expose
    public String street;
    @SerializedName("StreetId")
    @Expose
    public Integer streetId;
    @SerializedName("Designation")
    @Expose
    public String designation;
    @SerializedName("DesignationId")
    @Expose
    public Integer designationId;
    @SerializedName("Suburb")
    @Expose
    public String suburb;
    @SerializedName("SuburbId")
    @Expose
    public Integer suburbId;
    @SerializedName("State")
    @Expose
    public String state;
    @SerializedName("StateId")
    @Expose
    public Integer stateId;
    @SerializedName("Postcode")
    @Expose
    public String postcode;
    @SerializedName("Place")
    @Expose
    public String place;
    @SerializedName("Latitude")
    @Expose
    public Double latitude;
    @SerializedName("Longitude")
    @Expose
    public Double longitude;

}
