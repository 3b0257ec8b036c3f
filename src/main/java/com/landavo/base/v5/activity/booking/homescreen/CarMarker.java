/*
 * Tracks one vehicle's map marker and icon name, together with whichever background job is
 * currently refreshing that vehicle: a geo-point fetch, a route fetch, or an update runnable. Each
 * of the three update methods stamps updatedTime, installs the job it was given and drops the
 * other two, so after any of them returns only that job is held. Callers read the age of that
 * stamp through secondsSinceLastUpdated. dispose cancels whatever is held and clears all three,
 * and the enabled flag only ever moves from true to false.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import com.landavo.api.newmodels.getaddress.GeoPoint;
import com.landavo.base.v5.asyctask.GetGoogleRouteWithVehicleIDTask;
import com.landavo.base.v5.asyctask.GetVehicleGeoPointsTask;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;

public class CarMarker {
    private ArrayList<GeoPoint> geoPointNew;
    GetVehicleGeoPointsTask geoPointsTask;
    GetGoogleRouteWithVehicleIDTask routeTask;
    CenteredHomeScreen.UpdateVehicleGeoPointsRunnable updateTask;
    /**
     * Wall-clock milliseconds of the last update call. It stays 0 until one is made, so
     * secondsSinceLastUpdated then reports the whole time since the epoch.
     */
    long updatedTime;
    private boolean enabled = true;
    private boolean firstTimeNearBy = false;
    private Marker marker;
    private String iconName;

    public Marker marker() {
        return marker;
    }

    public String iconName() {
        return iconName;
    }

    public CarMarker(Marker marker, String iconName) {
        this.marker = marker;
        this.iconName = iconName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        enabled = false;
    }

    public ArrayList<GeoPoint> getGeoPointNew() {
        return geoPointNew;
    }

    public void setGeoPointNew(ArrayList<GeoPoint> geoPointNew) {
        this.geoPointNew = geoPointNew;
    }

    public boolean isFirstTimeNearBy() {
        return firstTimeNearBy;
    }

    public void setFirstTimeNearBy(boolean firstTimeNearBy) {
        this.firstTimeNearBy = firstTimeNearBy;
    }

    /**
     * Calling this again finds all three references null and does nothing.
     */
    public void dispose() {
        if (updateTask != null)
            updateTask.cancelled = true;

        if (routeTask != null)
            routeTask.cancel(true);

        if (geoPointsTask != null)
            geoPointsTask.cancel(true);

        this.routeTask = null;
        this.updateTask = null;
        this.geoPointsTask = null;
    }

    public CenteredHomeScreen.UpdateVehicleGeoPointsRunnable update(CenteredHomeScreen.UpdateVehicleGeoPointsRunnable updateTask)
    {
        updatedTime = new Date().getTime();

        // The previous runnable is told to stop through its cancelled flag, while the route and
        // geo-point task references below are only released.
        if (this.updateTask != null)
            this.updateTask.cancelled = true;

        if (routeTask != null) {
            routeTask = null;
        }

        if (geoPointsTask != null) {
            geoPointsTask =  null;
        }

        this.updateTask = updateTask;
        return this.updateTask;
    }

    public void updateGeopointsTask(GetVehicleGeoPointsTask geoPointsTask)
    {
        updatedTime = new Date().getTime();

        // Only the previous geo-point task is cancelled here; the runnable and route references
        // are just released.
        if (this.geoPointsTask != null)
            this.geoPointsTask.cancel(true);

        if (updateTask != null) {
            updateTask = null;
        }

        if (routeTask != null) {
            routeTask = null;
        }

        this.geoPointsTask = geoPointsTask;
    }

    public void updateRouteTask(GetGoogleRouteWithVehicleIDTask routeTask)
    {
        updatedTime = new Date().getTime();

        if (geoPointsTask != null) {
            geoPointsTask =  null;
        }

        // The runnable is both flagged cancelled and released here, while the geo-point reference
        // is only released.
        if (updateTask != null) {
            updateTask.cancelled = true;
            updateTask = null;
        }

        if (this.routeTask != null)
            this.routeTask.cancel(true);

        this.routeTask = routeTask;

    }

    public long secondsSinceLastUpdated()
    {
        // Integer division truncates, so 2,999 ms since the last update gives 2 seconds.
        return (new Date().getTime() - updatedTime) / 1000;
    }
}
