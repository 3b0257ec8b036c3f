// Stand-in for Google Play services' UiSettings: which finger gestures the map view answers.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGestures = true;

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    /**
     * Only dragging is modelled, so this is the scroll setting.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    /**
     * Zooming by pinch is not modelled, so the setting is not kept.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
    }

    /**
     * Tilting is not modelled, so the setting is not kept.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    /**
     * Nothing is drawn, so the compass setting is not kept.
     */
    public void setCompassEnabled(boolean enabled) {
    }

    /**
     * Nothing is drawn, so the button setting is not kept.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
