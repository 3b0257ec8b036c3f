package com.landavo.api.newmodels.booking.fare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the fare estimate call; the time is local, formatted "yyyy-MM-dd'T'HH:mm:ss".
 */
@org.parceler.Parcel
public class TaxiFareRequest {

    @SerializedName("PuLat")
    @Expose
    public Double puLat;
    @SerializedName("PuLng")
    @Expose
    public Double puLng;
    @SerializedName("DestLat")
    @Expose
    public Double destLat;
    @SerializedName("DestLng")
    @Expose
    public Double destLng;
    @SerializedName("Time")
    @Expose
    public String time;
    @SerializedName("VehicleTypesToInclude")
    @Expose
    public List<String> vehicleTypesToInclude;

    public TaxiFareRequest() {
    } // needed for parceler

}
