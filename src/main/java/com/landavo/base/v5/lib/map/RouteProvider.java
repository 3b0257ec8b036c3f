package com.landavo.base.v5.lib.map;

import com.google.maps.android.PolyUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/**
 * Builds Google Directions requests and parses their JSON answer into a Route.
 */
public class RouteProvider {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    public static String getUrl(double fromLat, double fromLng, double toLat, double toLng, boolean sensor) {
        return String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&sensor=%b&mode=driving",
                DIRECTIONS_URL, fromLat, fromLng, toLat, toLng, sensor);
    }

    /**
     * Reads the first route: its decoded overview polyline and the duration of its first leg.
     * Returns null when the stream cannot be read or holds no route.
     */
    public static Route getRoute(InputStream is) {
        try (Scanner scanner = new Scanner(is, "UTF-8")) {
            JSONObject jsonRoute = new JSONObject(scanner.useDelimiter("\\A").next())
                    .getJSONArray("routes").getJSONObject(0);

            Route route = new Route();
            route.points = PolyUtil.decode(jsonRoute.getJSONObject("overview_polyline").getString("points"));
            route.duration = jsonRoute.getJSONArray("legs").getJSONObject(0).getJSONObject("duration").getInt("value");
            return route;
        } catch (Exception e) {
            return null;
        }
    }
}
