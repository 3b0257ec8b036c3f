// Stand-in for Google Play services' PlaceFilter: no filter is modelled, all nearby places are wanted.
package com.google.android.gms.location.places;

public final class PlaceFilter {
}
