package com.landavo.api.newmodels.base;

import com.google.gson.annotations.SerializedName;

@org.parceler.Parcel // needed for parceler. should be added to every model
public class BasePlaceItem implements java.io.Serializable {
    @SerializedName("ID")
    public Integer id;

    @SerializedName("Name")
    public String name;

    /**
     * Sets both fields from arguments so JSON and manual construction give the same shape; id may
     * be null.
     */
    public BasePlaceItem(Integer locid, String locname) {
        super();
        name = locname;
        id = locid;
    }

    public BasePlaceItem() {
    } // needed for parceler

}
