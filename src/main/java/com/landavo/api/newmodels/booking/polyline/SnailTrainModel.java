/*
 * Holds a route summary, with distance, duration and the polyline as a list of V3GeoPoint, on top
 * of the fields inherited from V3ResponseModel. Gson fills it from lowercase JSON keys.
 */
package com.landavo.api.newmodels.booking.polyline;

import com.landavo.api.newmodels.base.V3GeoPoint;
import com.landavo.api.newmodels.base.V3ResponseModel;
import com.landavo.api.newmodels.base.v3BaseValueTextItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SnailTrainModel extends V3ResponseModel {

    @SerializedName("distance")
    @Expose
    public v3BaseValueTextItem distance;
    @SerializedName("duration")
    @Expose
    public v3BaseValueTextItem duration;
    @SerializedName("polyline")
    @Expose
    public List<V3GeoPoint> polyline = null;

}
