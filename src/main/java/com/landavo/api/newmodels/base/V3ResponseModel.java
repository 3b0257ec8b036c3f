package com.landavo.api.newmodels.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the version 3 responses, whose keys are camelCase; subclasses add the payload fields.
 */
public class V3ResponseModel {

    @SerializedName("success")
    @Expose
    public boolean success;
    @SerializedName("message")
    @Expose
    public String message;

}
