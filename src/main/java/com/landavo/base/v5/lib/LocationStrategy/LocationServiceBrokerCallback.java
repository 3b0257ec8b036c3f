package com.landavo.base.v5.lib.LocationStrategy;

import android.location.Location;

/**
 * Receives the broker's results on the main thread.
 */
public interface LocationServiceBrokerCallback {

    void onLocationUpdate(Location location);

    void onError(LocationServiceErrorType locationServiceErrorType, String errorMessage);
}
