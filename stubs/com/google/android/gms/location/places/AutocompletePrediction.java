// Stand-in for Google Play services' AutocompletePrediction: one suggested place for typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The answers do not say which parts matched, so no part is styled.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    /**
     * The answers do not say which parts matched, so no part is styled.
     */
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }
}
