package com.landavo.base.v5.lib.LocationStrategy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets the device's location from the LocationManager and hands it to the callback: the last known
 * location at once when there is one, then new fixes. Without keepUpdating it stops after the
 * first. With no fix within the timeout the callback gets TIMED_OUT.
 */
public class LocationServiceBroker implements LocationListener {

    private final LocationManager locationManager;
    private final LocationServiceBrokerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean keepUpdating;
    private boolean located;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (!located) {
                stop();
                callback.onError(LocationServiceErrorType.TIMED_OUT, "No location was found in time");
            }
        }
    };

    public LocationServiceBroker(Context context, LocationServiceBrokerCallback callback) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /**
     * @param timeoutMillis time allowed for the first fix
     * @param keepUpdating  whether to go on reporting fixes after the first
     * @param gpsOnly       whether to use only the GPS provider, not the network one
     */
    @SuppressLint("MissingPermission")
    public void start(long timeoutMillis, boolean keepUpdating, boolean gpsOnly) {
        stop();
        this.keepUpdating = keepUpdating;
        located = false;
        try {
            Location last = null;
            boolean enabled = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if ((gpsOnly && provider.equals(LocationManager.NETWORK_PROVIDER))
                        || !locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                enabled = true;
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (!enabled) {
                callback.onError(LocationServiceErrorType.LOCATION_SERVICES_DISABLED, "Location services are disabled");
                return;
            }
            handler.postDelayed(timeout, timeoutMillis);
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            stop();
            callback.onError(LocationServiceErrorType.DEFAULT, e.getMessage());
        }
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        located = true;
        if (!keepUpdating) {
            stop();
        }
        callback.onLocationUpdate(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
