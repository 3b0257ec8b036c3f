package com.landavo.base.v5.lib.markeranimation;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker smoothly to a new position.
 */
public class MarkerAnimation {

    /**
     * Moves the marker from where it is to finalPosition over duration milliseconds, on the
     * calling (UI) thread's animation loop.
     */
    public static void animateMarkerToICS(final Marker marker, final LatLng finalPosition,
                                          final LatLngInterpolator latLngInterpolator, int duration) {
        final LatLng startPosition = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> marker.setPosition(
                latLngInterpolator.interpolate(animation.getAnimatedFraction(), startPosition, finalPosition)));
        animator.setDuration(duration);
        animator.start();
    }
}
