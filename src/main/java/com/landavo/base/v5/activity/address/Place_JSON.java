package com.landavo.base.v5.activity.address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a Places nearby search answer into one map per place, with the keys place_id, place_name,
 * vicinity, lat and lng.
 */
public class Place_JSON {

    /**
     * Throws when "results" is missing; a place without one of the fields gets an empty value.
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) throws Exception {
        JSONArray results = jObject.getJSONArray("results");
        List<HashMap<String, String>> places = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            JSONObject location = result.optJSONObject("geometry") == null ? new JSONObject()
                    : result.getJSONObject("geometry").optJSONObject("location");
            HashMap<String, String> place = new HashMap<>();
            place.put("place_id", result.optString("place_id"));
            place.put("place_name", result.optString("name"));
            place.put("vicinity", result.optString("vicinity"));
            place.put("lat", location == null ? "" : location.optString("lat"));
            place.put("lng", location == null ? "" : location.optString("lng"));
            places.add(place);
        }
        return places;
    }
}
