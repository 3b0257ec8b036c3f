// Part of the Places stand-in: asks Google's Places web API (answered here by the replacement server) over plain HTTP.
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class PlacesWeb {
    private static final String BASE = "https://maps.googleapis.com/maps/api/place/";

    private PlacesWeb() {
    }

    /**
     * Blocks; call off the main thread. Fails with an ApiException unless the answer's status is
     * OK or ZERO_RESULTS.
     */
    static JSONObject get(String pathAndQuery) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            String status = json.optString("status");
            if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                throw new ApiException(new Status(Status.ERROR));
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new ApiException(new Status(Status.NETWORK_ERROR));
        }
    }

    /**
     * Autocomplete predictions for query, biased to the circle round bounds.
     */
    static List<AutocompletePrediction> predictions(String query, LatLngBounds bounds, AutocompleteFilter filter)
            throws ApiException {
        StringBuilder url = new StringBuilder("autocomplete/json?input=").append(encode(query));
        if (bounds != null) {
            LatLng center = bounds.getCenter();
            float[] diagonal = new float[1];
            Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude, diagonal);
            // The bounds become a circle of half their diagonal, so a 2 km square gives a radius
            // near 1414 m that reaches past its sides; Play services takes the LatLngBounds
            // itself.
            url.append("&location=").append(center.latitude).append(',').append(center.longitude)
                    .append("&radius=").append(Math.round(diagonal[0] / 2));
        }
        // Only the address and establishment type filters reach the query; any other type filter,
        // such as cities or regions, leaves the predictions unfiltered by type, unlike Play
        // services.
        if (filter != null && filter.typeFilter == AutocompleteFilter.TYPE_FILTER_ADDRESS) {
            url.append("&types=address");
        } else if (filter != null && filter.typeFilter == AutocompleteFilter.TYPE_FILTER_ESTABLISHMENT) {
            url.append("&types=establishment");
        }
        if (filter != null && filter.country != null) {
            url.append("&components=country:").append(encode(filter.country));
        }
        JSONArray items = get(url.toString()).optJSONArray("predictions");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject text = item.optJSONObject("structured_formatting");
            predictions.add(new AutocompletePrediction(item.optString("place_id"),
                    text != null ? text.optString("main_text") : item.optString("description"),
                    text != null ? text.optString("secondary_text") : ""));
        }
        return predictions;
    }

    /**
     * A place from a details or nearby-search result; addressKey names its address field.
     */
    static Place place(JSONObject item, String addressKey) {
        JSONObject geometry = item.optJSONObject("geometry");
        JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
        return new Place(item.optString("place_id"), item.optString("name"), item.optString(addressKey),
                location != null ? new LatLng(location.optDouble("lat"), location.optDouble("lng")) : null);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
