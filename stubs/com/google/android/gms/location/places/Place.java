// Stand-in for Google Play services' Place: a place's id, name, address and point.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The web answers carry no attributions.
     */
    public CharSequence getAttributions() {
        return null;
    }

    /**
     * A Place is already a plain copy.
     */
    public Place freeze() {
        return this;
    }
}
