package com.landavo.base.v5.lib.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Geocodes an address through the Google Geocoding web service and reverse geocodes a point
 * through the device's Geocoder. Both return null when nothing is found.
 */
public class DirectGeocoder {

    /**
     * The address is appended URL-encoded, so spaces and commas stay inside the single address
     * query parameter.
     */
    private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";

    /**
     * Blocks on network I/O, so it must run off the main thread.
     */
    public static LatLng geocode(String address) {
        try (InputStream is = new URL(GEOCODE_URL + URLEncoder.encode(address, "UTF-8")).openStream()) {
            // The "\A" delimiter makes the Scanner return the whole body as one token; only the
            // first result's location is read, and an empty results array throws here.
            JSONObject location = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
            return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        } catch (Exception e) {
            // Network failures, malformed JSON, no results and a null address all end here, so a
            // null return cannot tell them apart.
            return null;
        }
    }

    public static Address reverseGeocode(double latitude, double longitude, Context context) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // The Geocoder may give null or an empty list; both become null.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
