/*
 * Holds a driver's display name and image URL, which Gson fills from the DisplayName and ImageUrl
 * keys.
 */
package com.landavo.api.newmodels.booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverDetail {

    @SerializedName("DisplayName")
    @Expose
    public String displayName;
    @SerializedName("ImageUrl")
    @Expose
    public String imageUrl;

}
