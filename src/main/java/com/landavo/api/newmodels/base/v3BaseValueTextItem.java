package com.landavo.api.newmodels.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A measure as a number and as display text, e.g. 1200 and "1.2 km".
 */
public class v3BaseValueTextItem {

    @SerializedName("value")
    @Expose
    public Integer value;
    @SerializedName("text")
    @Expose
    public String text;

}
