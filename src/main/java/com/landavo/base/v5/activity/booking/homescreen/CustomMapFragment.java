/*
 * Hosts a CustomMapView inside a fragment, forwards the fragment's lifecycle calls to it, and
 * requests the GoogleMap asynchronously once the view is inflated. When the map arrives,
 * onMapReady stores it, points the camera at the saved current location (or a fixed default) at
 * zoom 18, and hands the map to the view so its gesture handling starts. It then calls the empty
 * mapReady hook. A hosting HomeScreenWithMap activity is told about the fragment after its view is
 * created. getMap returns null until onMapReady has run.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.R;
import com.landavo.base.v5.base.BaseFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class CustomMapFragment extends BaseFragment implements OnMapReadyCallback {

    Bundle bundle;

    GoogleMap map;

    CustomMapView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onCreateView can pass the saved state to the map view, which needs it in its own
        // onCreate.
        bundle = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        view = ((CustomMapView) rootView.findViewById(R.id.mapView));

        view.onCreate(bundle);
        view.onResume();


        MapsInitializer.initialize(this.getActivity());

        view.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() instanceof HomeScreenWithMap)
            ((HomeScreenWithMap) getContext()).mapAttached(this);
    }

    /**
     * view is only assigned in onCreateView, so calling this any earlier throws a
     * NullPointerException.
     */
    public void setMapTouchListener(MapTouchListener listener)
    {
            view.setMapTouchListener(listener);
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback listener)
    {
        view.getMapAsync(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        view.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        view.onLowMemory();
    }

    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Fall back to a fixed default position when no current location is stored
        BccAddress currentLoc = sharedPreferencesHelper.getCurrentLocationAddress();
        LatLng pos = new LatLng(-37.903125, 145.093056);
        if (currentLoc != null && currentLoc.geoPoint != null) {
            pos = new LatLng(currentLoc.geoPoint.latitude, currentLoc.geoPoint.longitude);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 18));

        // Until init runs, the view's gesture detectors and settle tracking stay unset, and
        // touches go to the plain map behaviour.
        view.init(map, getActivity());

        mapReady();
    }

    /**
     * Empty hook called at the end of onMapReady; a subclass can override it to act once both the
     * map and the view are set up.
     */
    public void mapReady() {

    }
}
