// Stand-in for Google Play services' GoogleMap: keeps markers, lines, camera and listeners on a flat Mercator world; draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private Runnable animationEnd;
    private CancelableCallback animationCallback;

    GoogleMap(View view) {
        this.view = view;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * Test hook: the markers now on the map.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Test hook: the lines now on the map.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Jumps at once; the camera listeners hear of it on the next turn of the main looper.
     */
    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = clamp(update.move.to(this));
        handler.post(this::notifyIdle);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 300, null);
    }

    /**
     * Reaches the new position after durationMs, then tells the camera listeners and the
     * callback. A later move cancels it.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = clamp(update.move.to(this));
        animationCallback = callback;
        animationEnd = () -> {
            CancelableCallback finished = animationCallback;
            animationEnd = null;
            animationCallback = null;
            // The camera jumps to the target only when the delay ends, and getCameraPosition gives
            // the old position until then; Play services passes through intermediate positions
            // during the animation.
            camera = target;
            notifyIdle();
            if (finished != null) {
                finished.onFinish();
            }
        };
        handler.postDelayed(animationEnd, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (animationEnd != null) {
            handler.removeCallbacks(animationEnd);
            CancelableCallback cancelled = animationCallback;
            animationEnd = null;
            animationCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private CameraPosition clamp(CameraPosition p) {
        return new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
    }

    /**
     * Moves the camera by a finger's drag of dx, dy pixels.
     */
    void scrollBy(float dx, float dy) {
        double scale = worldSize();
        LatLng t = camera.target;
        // The drag is applied along north and east whatever the camera's bearing, since tilt and
        // bearing are not modelled here.
        camera = new CameraPosition(new LatLng(lat(y(t.latitude) + dy / scale), lng(x(t.longitude) + dx / scale)),
                camera.zoom, camera.tilt, camera.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void notifyIdle() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * Markers are not drawn, so no tap reaches them and the listener is not kept.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /**
     * Padding here only narrows the area zoomToFit fills; the camera target stays at the view's
     * centre and visibleBounds ignores it, whereas Play services centres the target in the padded
     * area.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * The last GPS fix while the my-location layer is on, else null.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's last fix is read, so with just a network fix this gives null,
        // unlike Play services, which uses the my-location layer's own source.
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Nothing is drawn, so traffic is not kept.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Nothing is drawn, so the map type is not kept.
     */
    public void setMapType(int type) {
    }

    /**
     * The zoom at which bounds, with padding pixels round it, fills the view.
     */
    float zoomToFit(LatLngBounds bounds, int pad) {
        double dx = bounds.northeast.longitude - bounds.southwest.longitude;
        double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double w = Math.max(1, width() - padding[0] - padding[2] - 2 * pad) / density() / 256;
        double h = Math.max(1, height() - padding[1] - padding[3] - 2 * pad) / density() / 256;
        double zoom = Math.min(Math.log(w / ((dx < 0 ? dx + 360 : dx) / 360)), Math.log(h / dy)) / Math.log(2);
        return (float) Math.min(MAX_ZOOM, zoom);
    }

    /**
     * The box the view shows around the camera target, ignoring tilt and bearing.
     */
    LatLngBounds visibleBounds() {
        double halfW = width() / 2.0 / worldSize();
        double halfH = height() / 2.0 / worldSize();
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        return new LatLngBounds(new LatLng(lat(cy + halfH), lng(cx - halfW)), new LatLng(lat(cy - halfH), lng(cx + halfW)));
    }

    /**
     * Pixels across the whole world at the camera's zoom.
     */
    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom) * density();
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private float density() {
        return metrics().density;
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360 - 180;
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
