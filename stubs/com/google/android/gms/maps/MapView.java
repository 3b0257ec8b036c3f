// Stand-in for Google Play services' MapView: a plain coloured view holding one GoogleMap, which a one-finger drag scrolls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE5E3DF);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE5E3DF);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFFE5E3DF);
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context);
    }

    /**
     * Hands the map to callback on the main looper.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger drags move the map; pinch, double-tap and other gestures are
                // ignored, unlike Play services' MapView.
                if (map.getUiSettings().isScrollGesturesEnabled()) {
                    map.scrollBy(lastX - event.getX(), lastY - event.getY());
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.notifyIdle();
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    // The map has no resources to hold or free, so the lifecycle calls do nothing.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
