// Stand-in for Google Play services' GoogleMapOptions: no options are modelled.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
