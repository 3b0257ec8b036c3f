/*
 * Extends MapView with its own pinch and double-tap zoom, plus touch and settle tracking that it
 * reports to a MapTouchListener. Every touch passes through dispatchTouchEvent, which counts
 * fingers. With two or more fingers down it switches off the map's own gestures and feeds the
 * events to a ScaleGestureDetector, and once all fingers are lifted it turns those gestures back
 * on. A touch marks the map touched and unsettled. A release, or a camera move while untouched,
 * starts a 500 ms timer that marks the map settled if the camera has not moved in the meantime.
 * init must be called with the map and activity before any of this works.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Timer;
import java.util.TimerTask;

public class CustomMapView extends MapView {

    /**
     * Milliseconds the camera must stay unchanged before the map counts as settled.
     */
    private static final int SETTLE_TIME = 500;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private Context mContext;
    private MapTouchListener mapTouchListener;
    private Activity mActivity;
    private Timer mTimer;
    private GoogleMap googleMap;
    private CameraPosition mLastPosition;
    private boolean mMapTouched = false;
    private boolean mMapSettled = false;
    /**
     * Pointers currently down as counted in dispatchTouchEvent; it is reset to 1 on the first down
     * and to 0 on the last up.
     */
    private int fingers = 0;
    private long lastZoomTime = 0;
    /**
     * -1 marks that no span has been recorded yet for the current pinch.
     */
    private float lastSpan = -1;
    private Handler handler = new Handler();

    public CustomMapView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public CustomMapView(Context context, GoogleMapOptions options) {
        super(context, options);
        mContext = context;
    }

    public void init(GoogleMap gMap, Activity actv) {
        mActivity = actv;

        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first scale event of a pinch only records the span. Later events zoom at
                // most once every 50 ms, each by the span change since the span was last used.
                if (lastSpan == -1) {
                    lastSpan = detector.getCurrentSpan();
                } else if (detector.getEventTime() - lastZoomTime >= 50) {
                    lastZoomTime = detector.getEventTime();
                    googleMap.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(detector.getCurrentSpan(), lastSpan)), 50, null);
                    lastSpan = detector.getCurrentSpan();
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                lastSpan = -1;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                lastSpan = -1;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Switches off the map's own gestures, including its built-in double-tap zoom, so
                // only this 200 ms zoom-in applies.
                disableScrolling();
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomIn(), 200, null);
                }
                return true;
            }
        });

        googleMap = gMap;
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Any camera movement unsettles the map. When no finger is down, for example
                // during an animation, the settle timer is started here because no release will
                // come to start it.
                unsettleMap();
                if (!mMapTouched) {
                    runSettleTimer();
                }
            }
        });
    }

    /**
     * Converts the span ratio to zoom levels with base 1.55. Growing the span from 100 to 155 px
     * gives +1 level, and shrinking it from 155 to 100 px gives -1.
     */
    private float getZoomValue(float currentSpan, float lastSpan) {
        double value = (Math.log(currentSpan / lastSpan) / Math.log(1.55));
        return (float) value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // ACTION_MASK strips the pointer-index bits so that pointer down and up events match their
        // cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                fingers = 1;
                onTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                fingers--;
                break;
            case MotionEvent.ACTION_UP:
                fingers = 0;
                onRelease();
                break;
        }

        // With exactly one finger the gesture state is left as it is, so a pinch that drops to one
        // finger keeps the map's gestures off until every finger is lifted.
        if (fingers > 1) {
            disableScrolling();
        } else if (fingers < 1) {
            enableScrolling();
        }

        // Multi-finger gestures are handled by the scale detector instead of the map
        if (fingers > 1 && scaleGestureDetector != null) {
            return scaleGestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void enableScrolling() {
        if (googleMap != null && !googleMap.getUiSettings().isScrollGesturesEnabled()) {

            // Re-enabling is delayed by 50 ms. disableScrolling clears this pending post, so a
            // second finger landing within that window keeps the gestures off.
            handler.postDelayed(new Runnable() {
                public void run() {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    public void disableScrolling() {
        handler.removeCallbacksAndMessages(null);

        if (googleMap != null && googleMap.getUiSettings().isScrollGesturesEnabled()) {

            googleMap.getUiSettings().setAllGesturesEnabled(false);

        }
    }

    public void onTouch() {
        touchMap();
        unsettleMap();
    }

    public void onRelease() {
        releaseMap();
        runSettleTimer();
    }

    private void runSettleTimer() {
        // The reference position is captured on the UI thread, which may run after this method
        // returns; the check 500 ms later compares the camera against it.
        updateLastPosition();
        // Restarting replaces any pending timer, so only the latest release or camera move can
        // settle the map.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer fires on its own thread, so the camera check is posted to the UI
                // thread; without an activity from init, nothing ever settles.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the camera counts as settled only if it has not moved since the timer was started
                            if (googleMap.getCameraPosition().equals(mLastPosition)) {
                                settleMap();
                            }
                        }
                    });
                }
            }
        }, SETTLE_TIME);
    }

    /**
     * Reports a release only on the change from touched, so repeated up events notify the listener
     * once.
     */
    private synchronized void releaseMap() {
        if (mMapTouched) {
            mMapTouched = false;
            onMapReleased();
        }
    }

    private void updateLastPosition() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLastPosition = googleMap.getCameraPosition();
                }
            });
        }
    }

    private void touchMap() {
        // Only the first down of a touch cancels the pending settle timer and notifies the
        // listener.
        if (!mMapTouched) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            mMapTouched = true;
            onMapTouched();
        }
    }

    public void unsettleMap() {
        if (mMapSettled) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
            }
            mMapSettled = false;
            // A cleared reference never equals a camera position, so no check can settle the map
            // until runSettleTimer captures a new one.
            mLastPosition = null;
            onMapUnsettled();
        }
    }

    public void settleMap() {
        // Settling notifies the listener only on the change from unsettled.
        if (!mMapSettled) {
            mMapSettled = true;
            onMapSettled();
        }
    }

    public void onMapTouched() {
        if (mapTouchListener != null) {
            mapTouchListener.MapTouched();
        }
    }

    public void onMapReleased() {
        if (mapTouchListener != null) {
            mapTouchListener.MapReleased();
        }
    }

    public void onMapUnsettled() {
        if (mapTouchListener != null) {
            mapTouchListener.MapUnSettled();
        }
    }

    public void onMapSettled() {
        if (mapTouchListener != null) {
            mapTouchListener.MapSettled();
        }
    }

    public void setMapTouchListener(MapTouchListener mapTouchListener) {
        this.mapTouchListener = mapTouchListener;
    }

}
