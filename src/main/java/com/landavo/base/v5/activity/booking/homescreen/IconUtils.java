/*
 * Scales car marker bitmaps to the map zoom and caches them per integer zoom in two static maps,
 * one for "marker_silver_service" and one for every other icon name, behind a class-wide lock.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.content.Context;

import com.landavo.base.v5.util.CabUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;

public class IconUtils {

    private static HashMap<Integer, BitmapDescriptor> yellowCabsIcons = new HashMap<>();
    private static HashMap<Integer, BitmapDescriptor> silverCabsIcons = new HashMap<>();
    private static float MAX_ZOOM_LEVEL = 16;

    public static BitmapDescriptor findIconByNameAndZoom(Context context, String iconName, double zoomLevel) {

        synchronized (IconUtils.class) {
            HashMap<Integer, BitmapDescriptor> iconsMap = yellowCabsIcons;
            if ("marker_silver_service".equals(iconName)) {
                iconsMap = silverCabsIcons;
            }

            // Fractional zoom is truncated; for example, 14.7 becomes 14, giving a scale of 0.7 ×
            // 14 / 16 = 0.6125.
            int zoom = (int)zoomLevel;

            BitmapDescriptor descriptor = iconsMap.get(zoom);
            if (descriptor == null) {
                // Zoom is capped at 16, so at zoom 18 the scale is 0.7 and the descriptor is
                // stored under key 16.
                zoom = Math.min(16, zoom);
                descriptor = BitmapDescriptorFactory.fromBitmap(CabUtils.resizeMapIcons(context, iconName, 0.7 * zoom / MAX_ZOOM_LEVEL));
                iconsMap.put(zoom, descriptor);
            }

            return descriptor;
        }
    }

}
