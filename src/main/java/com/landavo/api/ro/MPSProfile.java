package com.landavo.api.ro;

/**
 * Ids for the card vault service; appId and partnerId go in its request headers.
 */
public class MPSProfile {
    public int appId;
    public int partnerId;
    public String custId = "";
}
