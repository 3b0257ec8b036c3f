package com.landavo.pathtrail;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws a route on the map as a grey line that a black line then traces from start to end. Only
 * one route is shown at a time.
 */
public class MapAnimator {

    private static final int ANIMATION_DURATION_MS = 2000;
    private static MapAnimator instance;

    private Polyline backgroundPolyline;
    private Polyline foregroundPolyline;
    private ValueAnimator animator;

    public static MapAnimator getInstance() {
        if (instance == null) {
            instance = new MapAnimator();
        }
        return instance;
    }

    public void animateRoute(GoogleMap googleMap, final List<LatLng> route) {
        removeRoutes();
        backgroundPolyline = googleMap.addPolyline(new PolylineOptions().addAll(route).color(Color.GRAY).width(8));
        final Polyline foreground = googleMap.addPolyline(new PolylineOptions().add(route.get(0)).color(Color.BLACK).width(8));
        foregroundPolyline = foreground;

        animator = ValueAnimator.ofInt(1, route.size());
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(animation ->
                foreground.setPoints(route.subList(0, (int) animation.getAnimatedValue())));
        animator.start();
    }

    public void removeRoutes() {
        if (animator != null) {
            animator.cancel();
        }
        if (backgroundPolyline != null) {
            backgroundPolyline.remove();
        }
        if (foregroundPolyline != null) {
            foregroundPolyline.remove();
        }
        animator = null;
        backgroundPolyline = null;
        foregroundPolyline = null;
    }
}
