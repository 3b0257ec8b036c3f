// Stand-in for Google Play services' PlacesOptions: no options are modelled.
package com.google.android.gms.location.places;

public final class PlacesOptions {
}
