/*
 * Hosts a Google Map in a CustomMapView, which is inflated into map_placeholder 100 ms after
 * onCreate. The chain is loadMap, then loadMapOnUI, then getMapAsync, then onMapReady. onMapReady
 * stores gMap, adds a 500 m circle, starts the location broker when fine-location permission is
 * granted, and attaches the touch listener last. Touch and settle events update currentLatLng from
 * the camera target and trigger reverse geocoding. Camera-idle events refresh nearby vehicles when
 * the centre has moved outside the circle, and rescale car marker icons for the zoom. Activity
 * lifecycle calls are forwarded to the map view once it exists, and subclasses supply geocoding,
 * booking state, vehicle fetching and address display.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.BaseDrawerAppCompatActivity;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.global.BuildFlavor;
import com.landavo.base.v5.lib.LocationStrategy.LocationServiceBroker;
import com.landavo.base.v5.lib.map.MapUtil;
import com.landavo.base.v5.util.LatLngVerifier;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.LinkedHashMap;

public abstract class HomeScreenWithMap extends HomeScreenWithDrawer implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    private LocationServiceBroker broker;

    /**
     * Reset to 18 in onMapReady and on each camera idle; used as the zoom for every programmatic
     * camera move here.
     */
    protected float ZOOM_LEVEL = 18;

    protected LatLng currentLatLng;
    protected boolean mapReady;

    protected GoogleMap gMap;
    protected boolean isForCurrentLocation = true;
    /**
     * Each value's icon is rescaled to the current zoom in onCameraIdle.
     */
    protected LinkedHashMap<String, CarMarker> markerLinkedHashMap = new LinkedHashMap<>();
    protected boolean updateNearByVehicles = true;
    protected Handler vehiclesHandler = new Handler();
    protected boolean updateLocation = true;
    /**
     * False between MapUnSettled and the next MapSettled callback.
     */
    protected boolean mapSettled = true;
    protected boolean doReverseGeocode = true;
    protected MapTouchListener disableMapTouchListener;
    protected boolean requestAddressEnter;
    CustomMapView customMapView;
    Circle circle;
    Marker pickupMarker, destinationMarker;
    MarkerOptions pickupMarkerOptions, destinationMarkerOptions;
    Bundle bundle;
    protected boolean isMarkersInitialized = false;
    protected boolean callNearByTask = true;
    protected boolean callFromOnActivityResult;

    private LinkedHashMap<CarMarker, GeoPoint> markerGeoPointHashMap = new LinkedHashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touching shows a placeholder pickup address, while settling copies the camera target
        // into currentLatLng and reverse geocodes it, unless the guards below block either step.
        mapTouchListener = new MapTouchListener() {

            @Override
            public void MapTouched() {

                if (doReverseGeocode) {
                    setPickUpAddress("Updating...");
                }
                mapMoving();
            }

            @Override
            public void MapSettled() {
                isMarkersInitialized = false;
                if (gMap != null && acceptedOrNotPickedUp()) {

                    if (doReverseGeocode) {

                        if (gMap != null) {
                            // False only when isFromMenu and isFromBookAgain are both true; for
                            // example, true and false gives !true || !false, which is true, so the
                            // target is copied.
                            if (!BaseDrawerAppCompatActivity.isFromMenu() || !BaseDrawerAppCompatActivity.isFromBookAgain()) {
                                currentLatLng = gMap.getCameraPosition().target;
                            }

                        }
                    }
                }

                if (doReverseGeocode) {
                    if (!BaseDrawerAppCompatActivity.isFromMenu() || !BaseDrawerAppCompatActivity.isFromBookAgain()) {
                        // requestAddressEnter skips one geocode; it is cleared below after every
                        // settle, so it only affects the next settle.
                        if (!requestAddressEnter) {
                            startReverseGeocoding();
                        }
                    }
                }

                mapSettled = true;
                requestAddressEnter = false;
            }

            @Override
            public void MapUnSettled() {
                mapSettled = false;
            }

            @Override
            public void MapReleased() {

                mapSettled();
            }
        };
        bundle = savedInstanceState;

        // Goes through the shared Timer, so a destroy within those 100 ms cancels the load;
        // loadMap then moves to the UI thread to inflate views.
        performSelectorAfter(() -> loadMap(), 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (customMapView != null) {
            // customMapView is null until loadMapOnUI has run, so a resume before that does
            // nothing; later resumes re-run the Play Services check.
            initMapIfNeeded();
            customMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (customMapView != null) {
            customMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy cancels the delay Timer first, so a pending map load cannot fire after
        // this.
        super.onDestroy();

        if (customMapView != null) {
            customMapView.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (customMapView != null) {
            customMapView.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (customMapView != null) {
            customMapView.onStart();
        }
    }

    void initMapIfNeeded() {

        int response = checkGooglePlayServices();
        // Results -1 and 1 set up the map, 0 leaves it as is, and any other value shows an error
        // whose listener stops the activity.
        switch (response) {
            case -1:
            case 1:
                setUpMapIfNeeded();
                return;
            case 0:
                return;
            default:
                popupDialogManager.showErrorMessage(
                        DIALOG_TITLE_ERROR,
                        getString(R.string.error_google_play_services),
                        stopActivityListener);
                return;
        }
    }

    abstract protected void startReverseGeocoding();

    abstract protected boolean acceptedOrNotPickedUp();

    abstract protected void getNearByVehicleUpdate(LatLng center);

    void loadMap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMapOnUI();
            }
        });
    }

    void loadMapOnUI() {
        FrameLayout mapPlaceHolder = (FrameLayout) findViewById(R.id.map_placeholder);
        View mapLayout = getLayoutInflater().inflate(R.layout.fragment_map, mapPlaceHolder);
        customMapView = (CustomMapView) mapLayout.findViewById(R.id.mapView);
        // The view is created after the activity's own onCreate and onResume have already run, so
        // both are replayed here with the state saved in onCreate.
        customMapView.onCreate(bundle);
        customMapView.onResume();

        MapsInitializer.initialize(this);
        customMapView.getMapAsync(this);
    }

    @Override
    public void onCameraIdle() {
        LatLng mapCenter = new LatLng(gMap.getCameraPosition().target.latitude,
                gMap.getCameraPosition().target.longitude);

        // The circle follows the camera and, with its 500 m radius from onMapReady, marks how far
        // the centre may drift before vehicles are refetched.
        circle.setStrokeColor(Color.TRANSPARENT);
        circle.setCenter(mapCenter);
        ZOOM_LEVEL = 18;


        float[] distance = new float[2];
        // distanceBetween writes the distance in metres into distance[0], measured from
        // currentLatLng to the new centre.
        Location.distanceBetween(currentLatLng.latitude,
                currentLatLng.longitude,
                circle.getCenter().latitude, circle.getCenter().longitude, distance);

        // Parsed as (distance > radius && callNearByTask) || callFromOnActivityResult; for
        // example, a centre 600 m from currentLatLng with radius 500 refreshes, while a pending
        // activity result forces one refresh whatever the distance and is then cleared.
        if (distance[0] > circle.getRadius() && callNearByTask || callFromOnActivityResult) {
            // Drops everything queued on vehiclesHandler before fetching for the new centre.
            vehiclesHandler.removeCallbacksAndMessages(null);
            getNearByVehicleUpdate(mapCenter);
            callFromOnActivityResult = false;
        }

        for (CarMarker carMarker: markerLinkedHashMap.values()) {
            Marker marker = carMarker.marker();
            String iconName = carMarker.iconName();

            if (iconName != null) {
                // IconUtils caches descriptors per zoom, so repeated idles at the same zoom reuse
                // bitmaps.
                BitmapDescriptor mapIcons = IconUtils.findIconByNameAndZoom(
                        HomeScreenWithMap.this, iconName, gMap.getCameraPosition().zoom);
                try {
                    // A failed setIcon is ignored so the remaining markers are still updated.
                    marker.setIcon(mapIcons);
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Time in ms of the last update applied to the camera; starting at 0 lets the first update
     * through.
     */
    private double locationUpdatedOn = 0;

    @Override
    public void onLocationUpdate(Location location) {
        double currentTime = (double) System.currentTimeMillis();
        double deltaT = currentTime - locationUpdatedOn;
        // Updates arriving within 3 s of the last applied one only hide the wait message; for
        // example, last at 8 000 ms and now 10 000 ms gives deltaT 2000, so the camera does not
        // move.
        if (updateLocation && deltaT > 3000) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLngVerifier.verify(new LatLng(currentLatLng.latitude, currentLatLng.longitude)), ZOOM_LEVEL));
            popupDialogManager.hideWaitMessage();
            locationUpdatedOn = System.currentTimeMillis();
        } else {
            popupDialogManager.hideWaitMessage();
        }

        // Cleared by the first location update after the broker is started in onMapReady.
        if (updateNearByVehicles) {
            updateNearByVehicles = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        customMapView.init(googleMap, this);
        gMap = googleMap;

        // Both pin markers are built at 0,0 and only as options; nothing is added to the map here.
        pickupMarkerOptions = MapUtil.createMarker(this, new LatLng(0, 0), R.drawable.pin_a);
        destinationMarkerOptions = MapUtil.createMarker(this, new LatLng(0, 0), R.drawable.pin_b);

        LatLng startLatLng = new LatLng(-37.903125, 145.093056);

        // A saved current-location address with a geo point overrides the built-in start point.
        BccAddress address = sharedPreferencesHelper.getCurrentLocationAddress();
        if (address != null && address.geoPoint != null) {
            startLatLng = new LatLng(address.geoPoint.latitude, address.geoPoint.longitude);
        }

        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, ZOOM_LEVEL));

        if (gMap != null) {
            mapReady = true;

            gMap.setTrafficEnabled(false);
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gMap.setMyLocationEnabled(true);
            }

            UiSettings setting = gMap.getUiSettings();
            setting.setCompassEnabled(false);
            setting.setTiltGesturesEnabled(true);
            setting.setMyLocationButtonEnabled(false);
            setting.setZoomGesturesEnabled(true);
            setting.setScrollGesturesEnabled(true);

            if (CabsAppCompatActivity.checkLocationPermission(this))
                gMap.setMyLocationEnabled(true);

            gMap.setOnCameraIdleListener(this);
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Returning true consumes the click, so the map's default marker behaviour does not
            // run.
            gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });

            circle = gMap.addCircle(new CircleOptions()
                    .center(new LatLng(currentLatLng.latitude, currentLatLng.longitude))
                    .radius(500));
            ZOOM_LEVEL = 18;
        }

        // Only fine-location permission starts location updates; without it the map stays at the
        // start point.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateNearByVehicles = true;
            startBroker();
        }

        // Attached last, once gMap and the circle exist, because the settle handler reads gMap.
        setMapTouchListener(mapTouchListener);
    }

    private void startBroker() {
        // Created once and reused, so later calls from setUpMapIfNeeded only restart it.
        if (broker == null) {
            try {
                // If the broker cannot be created the activity finishes without starting it.
                broker = new LocationServiceBroker(this, this);
            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
                return;
            }
        }
        broker.start(30000, true, false);
    }

    protected void gotoGPS() {
        if (gMap != null) {
            // First jumps to the last known currentLatLng; if a device location is available, the
            // camera then animates to it.
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLngVerifier.verify(currentLatLng), ZOOM_LEVEL));
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (gMap != null) {
                    Location location = null;
                    try {
                        // If getMyLocation throws, the last known GPS-provider location is used;
                        // when both give null the camera stays at currentLatLng.
                        location = gMap.getMyLocation();
                    } catch (Throwable t) {

                        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (location != null) {
                        gMap.setMyLocationEnabled(true);
                        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());

                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.zoom(ZOOM_LEVEL);
                        builder.target(myLocation);
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, ZOOM_LEVEL), 800, null);

                        // When the SILVER_SERVICE flavour value equals "zero200" ignoring case,
                        // camera idles stop refetching vehicles by distance from then on.
                        if (BuildFlavor.SILVER_SERVICE.value.equalsIgnoreCase("zero200"))
                            callNearByTask = false;

                        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

                        isForCurrentLocation = true;
                    }
                }
            }
        }
    }

    protected void stopBroker() {
        if (broker != null) {
            broker.stop();
        }
    }

    protected void animateCamera(CameraUpdate cameraUpdate, int duration, GoogleMap.CancelableCallback callback) {
        // Ignored until onMapReady has set gMap and mapReady.
        if (gMap != null && mapReady) {
            gMap.animateCamera(cameraUpdate, duration, callback);
        }
    }

    protected void addMapRoute(PolylineOptions polyOptions) {
        if (gMap != null) {
            gMap.addPolyline(polyOptions);
        }
    }

    protected void clearMap() {
        if (gMap != null) {
            gMap.clear();
        }
    }

    /**
     * Returns null until the map is ready, so callers must handle a missing marker.
     */
    protected Marker addMarker(MarkerOptions options) {
        if (gMap != null) {
            return gMap.addMarker(options);
        } else {
            return null;
        }
    }

    protected CameraPosition getCameraPosition() {
        if (gMap != null) {
            return gMap.getCameraPosition();
        } else {
            return null;
        }
    }

    protected void setMapPadding(int left, int top, int right, int bottom) {
        if (gMap != null) {
            gMap.setPadding(left, top, right, bottom);
        }
    }

    protected void addListeners() {

        // Only rebuilt here, not attached; when set on the map view, a touch turns all gestures
        // back on.
        disableMapTouchListener = new MapTouchListener() {
            @Override
            public void MapTouched() {
                if (gMap != null) {
                    gMap.getUiSettings().setAllGesturesEnabled(true);
                    gMap.getUiSettings().setZoomGesturesEnabled(true);
                }
            }

            @Override
            public void MapSettled() {

            }

            @Override
            public void MapUnSettled() {

            }

            @Override
            public void MapReleased() {

            }
        };

    }

    protected void setUpMapIfNeeded() {
        // With no map yet, the listener is reattached and the map requested again; onMapReady then
        // finishes setup and starts the broker.
        if (gMap == null) {
            customMapView.setMapTouchListener(mapTouchListener);
            customMapView.getMapAsync(this);
        } else {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startBroker();
            }
        }
    }

    protected void setMapTouchListener(MapTouchListener mapTouchListener) {
        if (customMapView != null)
            customMapView.setMapTouchListener(mapTouchListener);
    }

    protected abstract void setPickUpAddress(String address);

    protected abstract void setPickUpAddress(BccAddress address);

    /**
     * Returns false when the map is not ready; otherwise tests the marker against the projection's
     * visible bounds.
     */
    protected boolean isMarkerInsideVisibleRegion(Marker marker) {
        if (gMap != null) {
            VisibleRegion vr = gMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = vr.latLngBounds;
            if (latLngBounds.contains(marker.getPosition())) {
                return true;
            }
        }
        return false;
    }

    public void mapAttached(CustomMapFragment fragment) {
        // Runs the same Play Services check and map setup as onResume.
        initMapIfNeeded();
    }
}
