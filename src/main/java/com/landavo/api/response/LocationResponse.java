package com.landavo.api.response;

import com.landavo.api.global.Condition;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.ro.AppFeature;
import com.landavo.api.ro.MediaBroadcast;

import java.util.ArrayList;

/**
 * An address with what is offered there: car conditions, app features and radio stations.
 */
public class LocationResponse {
    public BccAddress address = new BccAddress();
    public ArrayList<Condition> carConditions = new ArrayList<>();
    public ArrayList<AppFeature> appFeatures = new ArrayList<>();
    public ArrayList<MediaBroadcast> mediaBroadcasts = new ArrayList<>();
}
