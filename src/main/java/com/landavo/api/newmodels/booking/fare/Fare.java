/*
 * Holds one Vehicle fare entry for each vehicle class, which Gson maps from the JSON keys named in
 * the annotations. Any class missing from the response stays null. @Expose only matters when Gson
 * is built to require it.
 */
package com.landavo.api.newmodels.booking.fare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fare {

    @SerializedName("TAXI")
    @Expose
    public Vehicle taxi;
    @SerializedName("MAXI")
    @Expose
    public Vehicle mAXI;
    @SerializedName("Sedan")
    @Expose
    public Vehicle sedan;
    @SerializedName("Wagon")
    @Expose
    public Vehicle wagon;
    @SerializedName("Wheelchair")
    @Expose
    public Vehicle wheelchair;
    @SerializedName("SilverService")
    @Expose
    public Vehicle silverService;
    @SerializedName("Limo")
    @Expose
    public Vehicle limo;

}
