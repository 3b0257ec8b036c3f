package com.landavo.base.v5.lib.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.Objects;

/**
 * Small helpers for comparing points, measuring between them and building map markers.
 */
public class MapUtil {

    public static boolean geoPointEquals(GeoPoint a, GeoPoint b) {
        return a != null && b != null
                && Objects.equals(a.latitude, b.latitude) && Objects.equals(a.longitude, b.longitude);
    }

    public static boolean latLngEquals(LatLng a, LatLng b) {
        return a != null && a.equals(b);
    }

    /**
     * Bearing from one point to the other in degrees clockwise from north, 0 to 360.
     */
    public static float getBrngLoc(LatLng from, LatLng to) {
        return (float) ((SphericalUtil.computeHeading(from, to) + 360) % 360);
    }

    /**
     * Distance in metres.
     */
    public static double distanceBetweenLatLngs(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    public static MarkerOptions createMarker(Context context, LatLng position, int resId) {
        return createMarker(context, resId).position(position);
    }

    /**
     * The drawable is drawn into a bitmap, so vector drawables work as marker icons too.
     */
    public static MarkerOptions createMarker(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }
}
