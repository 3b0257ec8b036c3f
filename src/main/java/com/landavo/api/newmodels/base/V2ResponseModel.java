package com.landavo.api.newmodels.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the version 2 endpoints; result is read only when success is true, message
 * otherwise.
 */
public class V2ResponseModel<T> {

    @SerializedName("Success")
    @Expose
    public boolean success;
    @SerializedName("Message")
    @Expose
    public String message;
    @SerializedName("Result")
    @Expose
    public T result;

}
